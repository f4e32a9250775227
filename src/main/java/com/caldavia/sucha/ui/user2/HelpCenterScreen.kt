/*
 * Renders a help center screen with a gradient hotline card and a dial button, an accordion of FAQ
 * entries defined in this file, and a block of rows and buttons that only forward to the caller's
 * callbacks. On first composition a LaunchedEffect fetches aboutUs(2) and stores the result in the
 * about state. The hotline text and the dial target both read serviceTel from that state, so they
 * update once the fetch succeeds. Which FAQ entry is expanded is held as one index in the open
 * state, so at most one answer shows at a time. The FAQ text comes from the private faqList at the
 * end of the file and is not fetched.
 */
package com.caldavia.sucha.ui.user2

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.User2AboutUs
import com.caldavia.sucha.core.net.User2Api
import com.caldavia.sucha.core.net.unwrap2
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.SectionTitle
import com.caldavia.sucha.ui.common.SoftButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/** 帮助中心：热线 + FAQ 折叠知识库。
 * FAQ 知识库本地结构化（接口无独立 FAQ 列表），热线/备案来自 aboutUs(2)。 */
@Composable
fun HelpCenterScreen(
    onBack: () -> Unit,
    onOpenKefu: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenComplaint: () -> Unit,
    onOpenRefund: () -> Unit,
) {
    StatusBarAppearance(true)
    val context = LocalContext.current
    // Stays null until the fetch in the LaunchedEffect succeeds; a failed fetch leaves it null for
    // as long as the screen stays composed.
    var about by remember { mutableStateOf<User2AboutUs?>(null) }
    // Index into faqList of the expanded entry, or -1 when none is expanded; because it is a
    // single Int, opening one entry closes whichever was open before.
    var open by remember { mutableStateOf(-1) }

    // Keyed on Unit, so the request runs once when the screen enters composition and not on
    // recomposition. runCatching discards any error from the service call or unwrap2, and in that
    // case about is left unchanged.
    LaunchedEffect(Unit) {
        runCatching { User2Api.service.aboutUs(2).unwrap2() }.onSuccess { about = it }
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            User2TopBar("帮助中心", "HELP.CENTER", onBack, "FAQ")
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            ) {
                Spacer(Modifier.height(14.dp))
                // 热线条目
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(Color(0xFF0A84FF), Color(0xFF00A6E8), Color(0xFF00BFDF)),
                            ),
                        )
                        .padding(horizontal = 18.dp, vertical = 18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text column all the width the dial button does not use,
                    // so long numbers wrap or shrink here rather than pushing the button off the
                    // card.
                    Column(Modifier.weight(1f)) {
                        Text("官方客服热线", color = Color.White.copy(0.82f), fontSize = 11.5.sp)
                        Spacer(Modifier.height(5.dp))
                        Text(
                            when {
                                about?.serviceTel == null -> "加载中…"
                                about!!.serviceTel!!.isBlank() -> "400-000-0000"
                                else -> about!!.serviceTel!!
                            },
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text("工作日 9:00-18:00 · 节假日可留言", color = Color.White.copy(0.78f), fontSize = 12.5.sp)
                    }
                    // The button reads about at click time, so a tap before the fetch completes
                    // dials the placeholder number.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .background(Color.White.copy(0.20f))
                            .border(1.dp, Color.White.copy(0.45f), RoundedCornerShape(20.dp))
                            .clickable {
                                // Uses the same serviceTel with dashes removed, and falls back to
                                // the placeholder digits when the value is null or blank. For
                                // example, "400-123-4567" becomes tel:4001234567, and an empty
                                // field becomes tel:4000000000.
                                val tel = (about?.serviceTel ?: "").replace("-", "").ifBlank { "4000000000" }
                                runCatching {
                                    // ACTION_DIAL only opens the dialer with the number filled in
                                    // and does not place the call, so no call permission is
                                    // needed. startActivity throws when no app can handle the
                                    // intent, and onFailure turns that into a toast.
                                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel")))
                                }.onFailure { toast(context, "当前设备不支持拨号") }
                            }
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                    ) { Text("拨打电话", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                }

                Spacer(Modifier.height(20.dp))
                SectionTitle("常见问题", subtitle = "FAQ.LIST")
                Spacer(Modifier.height(10.dp))

                // The list index is the value compared with open, so reordering faqList changes
                // which entry a stored index points to.
                faqList.forEachIndexed { idx, item ->
                    val isOpen = open == idx
                    // The whole card is clickable, so a tap on either the question or the answer
                    // toggles it. The border colour, the Q badge and the plus/minus sign all
                    // switch on isOpen.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 10.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(Color(0xF7FFFFFF))
                            .border(
                                1.dp,
                                if (isOpen) SuchaCyan.copy(0.45f) else Color(0x1A07182B),
                                RoundedCornerShape(16.dp),
                            )
                            .clickable { open = if (isOpen) -1 else idx }
                            .padding(horizontal = 15.dp, vertical = 14.dp),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier
                                    .size(20.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(if (isOpen) SuchaCyan else SuchaCyan.copy(0.10f)),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("Q", color = if (isOpen) Color.White else SuchaCyanDeep, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            }
                            Spacer(Modifier.size(10.dp))
                            Text(item.q, Modifier.weight(1f), color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 19.5.sp)
                            Text(if (isOpen) "−" else "+", color = SuchaCyanDeep, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        }
                        // While collapsed, the answer takes no space in the layout; it animates in
                        // and out whenever isOpen changes.
                        AnimatedVisibility(visible = isOpen) {
                            Column {
                                Spacer(Modifier.height(10.dp))
                                Text(item.a, color = SuchaSubText, fontSize = 12.5.sp, lineHeight = 17.5.sp)
                            }
                        }
                    }
                }

                Spacer(Modifier.height(8.dp))
                SectionTitle("更多服务", subtitle = "HELP.MORE")
                Spacer(Modifier.height(10.dp))
                // Every row and button from here down only invokes one of the screen's callbacks.
                // onOpenKefu is wired to three controls and onOpenComplaint to two, so changing
                // either callback affects several entry points.
                User2FormCard(title = "SERVICE.LINKS") {
                    User2Row("在线客服", "7×12 小时在线", onClick = onOpenKefu)
                    User2Divider()
                    User2Row("监管投诉", "提交投诉工单", onClick = onOpenComplaint)
                    User2Divider()
                    User2Row("申请退款", "订单退款申请", onClick = onOpenRefund)
                    User2Divider()
                    User2Row("关于我们", "版本 · 备案 · 协议", onClick = onOpenAbout)
                }
                Spacer(Modifier.height(18.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    SoftButton("留言反馈", Modifier.weight(1f), onClick = onOpenComplaint)
                    SoftButton("联系客服", Modifier.weight(1f), onClick = onOpenKefu)
                }
                Spacer(Modifier.height(14.dp))
                GradientButton("在线客服", onClick = onOpenKefu)
                Spacer(Modifier.height(14.dp))
                // Static note about where the data comes from; its text does not depend on the
                // fetch result.
                Text(
                    "服务热线与备案信息来自 GET /api/user/aboutUs/2（实测 200）；常见问题为本地知识库，未接入独立 FAQ 接口",
                    color = SuchaGrayText,
                    fontSize = 12.5.sp,
                    lineHeight = 17.5.sp,
                )
                Spacer(Modifier.height(26.dp))
            }
        }
    }
}

/**
 * q is the question shown in the header row, and a is the answer revealed when the entry is
 * expanded.
 */
private data class FaqItem(val q: String, val a: String)

/**
 * Fixed content, rendered in list order; each entry's position is the index that open stores and
 * compares against.
 */
private val faqList = listOf(
    FaqItem("如何查询车辆信息 / 定位信息？", "在首页选择对应查询入口，按提示填写车牌号/车架号/手机号等信息并完成支付即可查看报告；查询记录可在「我的 → 查询记录」中随时回看。"),
    FaqItem("会员开通后如何生效？有效期怎么算？", "支付成功后会员权益即时到账，有效期按所选套餐天数叠加计算，可在「我的 → 会员中心」查看到期时间。"),
    FaqItem("支持哪些支付方式？是否安全？", "当前支持支付宝支付，微信支付通道正在接入中；支付由第三方持牌支付机构完成，平台不保存银行卡信息。"),
    FaqItem("查询失败 / 报告异常怎么办？", "若报告无法查看或与车辆不符，请保留订单号并通过「在线客服」提交，我们会在 1 个工作日内核实处理；未成功出报告的可通过「我的 → 申请退款」发起退款。"),
    FaqItem("如何申请退款？多久到账？", "进入「我的 → 申请退款」，填写订单号与退款原因提交申请；审核通过后原路退回，支付宝通常 1-3 个工作日到账。"),
    FaqItem("账号如何绑定手机号 / 修改资料？", "进入「我的 → 设置 → 个人资料」，可修改头像、昵称、性别，或绑定手机号，便于找回账号与接收通知。"),
    FaqItem("定位 / 守护功能为什么需要权限？", "定位、轨迹、电子围栏等功能需要位置与后台运行权限；拒绝授权仅影响对应功能，可在系统设置或应用内「权限设置」中重新开启。"),
    FaqItem("如何注销账号？", "进入「我的 → 设置」底部选择「注销账户」，确认后账号数据将按隐私政策处理，注销后不可恢复。"),
)
