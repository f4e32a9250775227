/*
 * Builds a scrollable catalogue of the app's features, grouped into titled sections, and passes
 * navigation back to the caller through two callbacks. The fixed list featureGroups drives the
 * layout: each group becomes a section header followed by a card of FeatureRow entries. Tapping a
 * row hands that entry's route string to onOpenRoute. Vehicle routes are built once, when
 * featureGroups is first initialised, by carRoute, which URL-encodes the title into the query
 * string.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.DividerLine
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import java.net.URLEncoder

/**
 * Holds no state of its own; the caller decides what onBack and onOpenRoute do, so each route
 * string is sent out as it stands.
 */
@Composable
fun Query2AllFeaturesScreen(
    onBack: () -> Unit,
    onOpenRoute: (String) -> Unit
) {
    Q2Scaffold(title = "全部功能", onBack = onBack) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 34.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The hero sits as the first lazy item, so it scrolls away with the list instead of
            // staying pinned.
            item { Query2Hero() }
            // Each group adds two lazy items, a header and a card, so the four groups plus the
            // hero and the trailing spacer give ten items in all.
            featureGroups.forEach { group ->
                item { Q2Section(group.title, group.code) }
                item {
                    SuchaCard(padding = 4.dp, accent = SuchaCyan) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            group.items.forEachIndexed { index, item ->
                                FeatureRow(item) { onOpenRoute(item.route) }
                                // The divider goes only between rows; a group of six items draws
                                // five dividers and none after its last row.
                                if (index != group.items.lastIndex) DividerLine(start = 14.dp)
                            }
                        }
                    }
                }
            }
            // This adds to the 34.dp bottom content padding, so the last card sits farther from
            // the screen edge.
            item { Spacer(Modifier.height(10.dp)) }
        }
    }
}

@Composable
private fun FeatureRow(item: FeatureItem, onClick: () -> Unit) {
    // The click handler is attached before padding, so the touch area and ripple cover the padded
    // space as well.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width the arrow does not use, which keeps the
        // arrow at the row's end even when a description is long.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = item.title,
                    color = SuchaText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // The badge is optional; in the list below, only the online-state and IP entries
                // pass one as the fourth argument.
                if (item.badge != null) {
                    Spacer(Modifier.width(8.dp))
                    Q2Chip(item.badge, SuchaGold)
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                text = item.desc,
                color = SuchaGrayText,
                fontSize = 11.sp,
                lineHeight = 15.sp
            )
        }
        // With a null contentDescription, accessibility services treat the arrow as decorative;
        // the row's text already describes the target.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = SuchaSubText.copy(alpha = 0.55f)
        )
    }
}

/**
 * The list's order is the display order. Each FeatureItem takes a title, a description, a route
 * and an optional badge. In the location group, a route's type parameter chooses the mode of one
 * shared screen, for example type=1 through type=4 for the four lookup entries.
 */
private val featureGroups = listOf(
    FeatureGroup(
        "免费查询", "FREE.QUERY",
        listOf(
            FeatureItem("号码归属查询", "输入手机号查归属地 · 运营商", "query/phone-place"),
            FeatureItem("入网时长查询", "查询号码在网时长", "query/register-time"),
            FeatureItem("在网状态查询", "查询手机号在网状态", "query/online-state", "上游异常"),
            FeatureItem("在网状态查询记录", "查看历史在网状态查询", "query2/online-state/history"),
            FeatureItem("IP 定位", "输入 IP 查询所属地区", "query/ip", "上游异常"),
            FeatureItem("车牌估值", "输入车牌号评估车辆参考价值", "query/plate-value"),
            FeatureItem("失信人查询", "公开失信被执行人记录查询", "query2/defaulter"),
            FeatureItem("失信人查询记录", "查看历史失信人查询", "query2/defaulter/history")
        )
    ),
    FeatureGroup(
        "位置服务", "LOCATION",
        listOf(
            FeatureItem("手机号码定位", "向对方发起位置授权请求", "query/location?type=1"),
            FeatureItem("实时位置跟踪", "实时跟踪授权中的手机号", "query/location?type=2"),
            FeatureItem("微信定位查询", "输入微信号查询位置", "query/location?type=3"),
            FeatureItem("QQ 定位查询", "输入 QQ 号查询位置", "query/location?type=4"),
            FeatureItem("轨迹回放", "查看最近定位轨迹", "track"),
            FeatureItem("打卡记录", "水印打卡与历史记录", "daka"),
            FeatureItem("电子围栏", "设置围栏与进出提醒", "fence"),
            FeatureItem("水印相机", "拍摄带位置水印的照片", "camera"),
            FeatureItem("SOS 求救", "向紧急联系人发送求助", "sos"),
            FeatureItem("定位记录", "查看手机号定位请求记录", "query/location-history?type=1")
        )
    ),
    FeatureGroup(
        "车辆查询", "VEHICLE",
        listOf(
            FeatureItem("车辆信息", "查询车辆基本信息", carRoute(1, "车辆信息")),
            FeatureItem("名下车辆", "查询名下车辆", carRoute(2, "名下车辆")),
            FeatureItem("投保信息", "查询车辆投保信息", carRoute(3, "投保信息")),
            FeatureItem("过户次数", "查询车辆过户次数", carRoute(4, "过户次数")),
            FeatureItem("查车五项", "查询车辆五项信息", carRoute(5, "查车五项")),
            FeatureItem("查车牌号", "通过 VIN 查询车牌号", carRoute(6, "查车牌号")),
            FeatureItem("实名信息", "核验姓名与手机号", carRoute(7, "实名信息")),
            FeatureItem("车辆事故", "查询车辆事故记录", carRoute(8, "车辆事故")),
            FeatureItem("维保记录", "查询车辆维修保养记录", carRoute(9, "维保记录")),
            FeatureItem("婚姻状况", "核验婚姻登记状况", carRoute(10, "婚姻状况")),
            FeatureItem("车辆查询记录", "查看历史车辆查询订单", "records")
        )
    ),
    FeatureGroup(
        "工具与账户", "TOOLS",
        listOf(
            FeatureItem("车贷计算器", "计算车贷月供与利息", "calculator"),
            FeatureItem("会员开通", "查看会员权益并开通", "vip"),
            FeatureItem("违规公示", "合法使用提示与违规处理公示", "violation-notice"),
            FeatureItem("消息中心", "系统公告与消息", "messages"),
            FeatureItem("设置", "账号与隐私设置", "settings"),
            FeatureItem("关于我们", "版本信息与协议", "about")
        )
    )
)

/**
 * The title is encoded because it holds Chinese characters and could hold & or =, which would
 * break the query string. URLEncoder turns each UTF-8 byte into a %XX triple, so a four-character
 * title such as 过户次数 becomes twelve triples, giving car/query?menuId=4&title= followed by that
 * encoded text.
 */
private fun carRoute(menuId: Int, title: String): String {
    val encoded = URLEncoder.encode(title, Charsets.UTF_8.name())
    return "car/query?menuId=$menuId&title=$encoded"
}
