package com.caldavia.sucha.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.SectionTitle
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import java.net.URLEncoder

private const val ICONS = "static/tech/round"

private fun carRoute(menuId: Int, title: String): String =
    "car/query?menuId=$menuId&title=${URLEncoder.encode(title, "UTF-8")}"

/** The features the home page's keyword router knows, grouped as on the H5 home page. */
private val FN_GROUPS = listOf(
    FnGroup(
        "定位服务", "locate",
        listOf(
            FnItem("手机定位", "发起定位请求，对方授权后查看位置", "$ICONS/map/guiji.png", "query/location?type=1"),
            FnItem("实时跟踪", "授权后持续查看对方位置", "$ICONS/map/guiji.png", "query/location?type=2"),
            FnItem("微信定位", "高级会员可用", "$ICONS/home/weixindingwei.png", "query/location?type=3"),
            FnItem("QQ定位", "高级会员可用", "$ICONS/home/qqdingwei.png", "query/location?type=4"),
            FnItem("电子围栏", "进出围栏时提醒", "$ICONS/home/weilan.png", "fence"),
            FnItem("SOS求救", "一键向守护人求救", "$ICONS/home/sosqiujiu.png", "sos"),
            FnItem("相机定位", "拍照加位置水印", "$ICONS/home/dingweixiangji.png", "camera"),
        ),
    ),
    FnGroup(
        "号码查询", "phone",
        listOf(
            FnItem("号码归属", "查询号码归属地与运营商", "$ICONS/home/haomaguishu.png", "query/phone-place"),
            FnItem("在网状态", "查询号码是否在网", "$ICONS/home/zaiwangzhuangtai.png", "query/online-state"),
            FnItem("入网时长", "查询号码入网时长", "$ICONS/home/ruwangshichang.png", "query/register-time"),
            FnItem("IP定位", "查询 IP 所在地", "$ICONS/home/ipdingwei.png", "query/ip"),
        ),
    ),
    FnGroup(
        "车辆查询", "car",
        listOf(
            FnItem("车辆信息", "车辆基本信息", "$ICONS/home/cheliangxinxi.png", carRoute(1, "车辆信息")),
            FnItem("名下车辆", "查询名下车辆", "$ICONS/home/cheliangxinxi.png", carRoute(2, "名下车辆")),
            FnItem("投保信息", "车辆投保记录", "$ICONS/home/cheliangxinxi.png", carRoute(3, "投保信息")),
            FnItem("过户次数", "车辆过户记录", "$ICONS/home/cheliangxinxi.png", carRoute(4, "过户次数")),
            FnItem("查车五项", "五项车辆信息", "$ICONS/home/cheliangxinxi.png", carRoute(5, "查车五项")),
            FnItem("查车牌号", "按车主查车牌", "$ICONS/home/cheliangxinxi.png", carRoute(6, "查车牌号")),
            FnItem("车辆事故", "出险与事故记录", "$ICONS/home/cheliangxinxi.png", carRoute(8, "车辆事故")),
            FnItem("维保记录", "维修保养记录", "$ICONS/home/cheliangxinxi.png", carRoute(9, "维保记录")),
            FnItem("婚姻状况", "婚姻状况查询", "$ICONS/home/cheliangxinxi.png", carRoute(10, "婚姻状况")),
            FnItem("异常里程", "里程异常检测", "$ICONS/home/cheliangxinxi.png", carRoute(11, "异常里程")),
            FnItem("电池报告", "新能源电池报告", "$ICONS/home/dianchibaogao.png", carRoute(12, "电池报告")),
            FnItem("车型识别", "拍照识别车型", "$ICONS/home/cheliangxinxi.png", carRoute(13, "车型识别")),
            FnItem("行驶证识别", "拍照识别行驶证", "$ICONS/home/cheliangxinxi.png", carRoute(14, "行驶证识别")),
            FnItem("人车关系", "核验人车关系", "$ICONS/home/cheliangxinxi.png", carRoute(15, "人车关系")),
            FnItem("车牌估值", "车牌号码估值", "$ICONS/home/chepaiguzhi.png", "query/plate-value"),
        ),
    ),
    FnGroup(
        "工具与服务", "tools",
        listOf(
            FnItem("车贷计算器", "月供与还款计划", "$ICONS/home/chedaijisuanqi.png", "calculator"),
            FnItem("开通会员", "会员套餐与权益", "$ICONS/mine/shouhu.png", "vip"),
            FnItem("违规公示", "合法使用须知", "$ICONS/mine/jianguantousu.png", "violation-notice"),
        ),
    ),
)

/** 全部功能：按分组列出首页能打开的功能，点一项按它的 route 跳转。 */
@Composable
fun AllFunctionsScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    StatusBarAppearance(darkIcons = true)
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar(title = "全部功能", onBack = onBack)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                FN_GROUPS.forEach { group ->
                    item(key = group.code) { SectionTitle(group.title) }
                    item(content = AllFunctionsSpacers.titleGap)
                    val row = AllFunctionsItem(group.items, onNavigate)
                    items(group.items.size) { row(this, it) }
                }
                item(content = AllFunctionsSpacers.endGap)
            }
        }
    }
}

/** One function card: icon, name and a one-line description; a tap opens its route. */
@Composable
internal fun ColumnScope.AllFunctionsCardContent(onOpenRoute: (String) -> Unit, item: FnItem) {
    Row(
        Modifier.fillMaxWidth().clickable { onOpenRoute(item.route) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AssetImage(item.icon, Modifier.size(40.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(item.name, color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(item.desc, color = SuchaSubText, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}
