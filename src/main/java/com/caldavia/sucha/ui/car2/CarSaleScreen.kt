/*
 * Draws a car-sale valuation screen that has no submission form: it shows a paused banner, a
 * notice that sale requests can't be submitted, one working plate-valuation entry and a three-step
 * description of the sale flow. The screen holds no state of its own apart from the scroll
 * position. It leaves only through its three callbacks. onBack is handed to User2TopBar,
 * onOpenPlateValue is wired to three separate controls, and onOpenKefu is wired to the support
 * button. SaleStep draws each numbered row of the flow card.
 */
package com.caldavia.sucha.ui.car2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.SectionTitle
import com.caldavia.sucha.ui.common.SoftButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import com.caldavia.sucha.ui.user2.User2FormCard
import com.caldavia.sucha.ui.user2.User2Row
import com.caldavia.sucha.ui.user2.User2TopBar

/**
 * The caller supplies all navigation as plain lambdas, so this composable does no network work and
 * keeps no view model; recomposing it only redraws static content.
 */
@Composable
fun CarSaleScreen(
    onBack: () -> Unit,
    onOpenPlateValue: () -> Unit,
    onOpenKefu: () -> Unit
) {
    StatusBarAppearance(true)
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            // The top bar sits outside the scrolling column, so it stays fixed while the body
            // below it scrolls; the "PAUSED" tag and gold colour mark the page as inactive.
            User2TopBar("卖车估价", "CAR.SALE", onBack, "PAUSED", SuchaGold)
            // The padding comes after verticalScroll, so the 18 dp side margin is applied inside
            // the scrolled content and every card below inherits the same inset.
            Column(
                Modifier.fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp)
            ) {
                Spacer(Modifier.height(18.dp))
                // clip comes before background, so the three-stop gradient is cut to the 22 dp
                // rounded corners; padding comes last, so it insets the content inside the
                // gradient rather than outside it.
                Row(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(22.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    Color(0xFF0A84FF),
                                    Color(0xFF00A6E8),
                                    Color(0xFF00BFDF)
                                )
                            )
                        )
                        .padding(horizontal = 20.dp, vertical = 22.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier.size(56.dp)
                            .clip(RoundedCornerShape(18.dp))
                            .background(Color.White.copy(alpha = 0.18f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("¥", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.size(14.dp))
                    // weight(1f) gives this text column all width left over after the 56 dp icon,
                    // the 14 dp spacer and the badge, so a long subtitle wraps here instead of
                    // pushing the badge off the row.
                    Column(Modifier.weight(1f)) {
                        Text("高价卖车 · 多家报价", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(5.dp))
                        Text(
                            "提交一次需求，多家服务商电话报价",
                            color = Color.White.copy(alpha = 0.84f),
                            fontSize = 11.5.sp,
                            lineHeight = 16.sp
                        )
                    }
                    // The status badge is only a Text with no click handler, so it reports the
                    // paused state and can't be acted on.
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(12.dp))
                            .background(Color(0x2EFFFFFF))
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text("服务暂停", color = Color.White, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(20.dp))
                // The border is given the same 20 dp shape as the clip, so the gold outline
                // follows the rounded corners instead of drawing a square frame.
                Column(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color(0xFFFFFBF2))
                        .border(1.dp, SuchaGold.copy(alpha = 0.28f), RoundedCornerShape(20.dp))
                        .padding(18.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A corner radius of 13 dp is half of the 26 dp size, which turns the box
                        // into a circle behind the exclamation mark.
                        Box(
                            modifier = Modifier.size(26.dp)
                                .clip(RoundedCornerShape(13.dp))
                                .background(SuchaGold.copy(alpha = 0.14f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("!", color = SuchaGold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.size(10.dp))
                        Text("卖车需求提交暂不可用", color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(10.dp))
                    // This paragraph says why submission is unavailable: the sale request call and
                    // the brand, series, model and region lookups it depends on return HTTP 404.
                    Text(
                        "经接口实测，原版卖车提交流程依赖的 POST /api/free/carSell 及品牌/车系/车型/地区接口在当前后端（api.backend.example）均已下线（HTTP 404），暂时无法提交卖车需求。",
                        color = SuchaSubText,
                        fontSize = 12.5.sp,
                        lineHeight = 17.5.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "如上架恢复，将在此页开放「品牌车系 / 首次上牌 / 所在地区 / 手机号验证码」表单并提交需求。",
                        color = SuchaGrayText,
                        fontSize = 12.sp,
                        lineHeight = 17.sp
                    )
                }
                Spacer(Modifier.height(20.dp))
                SectionTitle("当前可用的估价能力", subtitle = "CAR.VALUE")
                Spacer(Modifier.height(10.dp))
                // This card holds the only working action in the main body: the row calls
                // onOpenPlateValue directly.
                User2FormCard("PLATE.VALUE") {
                    User2Row("车牌估值", "按车牌号快速估价", onClick = onOpenPlateValue)
                }
                Spacer(Modifier.height(18.dp))
                SectionTitle("卖车流程（恢复后）", subtitle = "SALE.FLOW")
                Spacer(Modifier.height(10.dp))
                // Each step is drawn by SaleStep with a hard-coded number, so adding or reordering
                // steps means renumbering the calls by hand.
                User2FormCard("FLOW.STEPS") {
                    SaleStep(1, "提交需求雷达", "选择车辆状况和车型信息，系统帮你连接报价商家。")
                    SaleStep(2, "商家电话报价", "后台实时拨打经销商，收集真实报价，无需等待。")
                    SaleStep(3, "对比确认成交", "比较商家报价，选择最满意的收购方。")
                }
                Spacer(Modifier.height(20.dp))
                // Both buttons take weight(1f), so they split the row equally after the 10 dp gap;
                // on a 324 dp wide row, each button gets (324 − 10) / 2 = 157 dp.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Wrapping each callback in a new lambda behaves the same as passing it
                    // directly; the wrapper only calls through.
                    SoftButton("在线客服", Modifier.weight(1f), onClick = { onOpenKefu() })
                    SoftButton("车牌估值", Modifier.weight(1f), onClick = { onOpenPlateValue() })
                }
                Spacer(Modifier.height(12.dp))
                // This is the third control that opens plate valuation, after the card row and the
                // soft button, so all three must stay pointed at the same callback.
                GradientButton("去车牌估值", onClick = onOpenPlateValue)
                Spacer(Modifier.height(14.dp))
                // The footnote lists the endpoint paths that were checked and returned 404, in
                // small grey text as a reference record.
                Text(
                    "接口记录：POST /api/free/carSell、/api/car_handle/carBrandList、/api/car_handle/carSeriesList、/api/car_handle/vehicleModelsList、/api/car_handle/carRegionList 均返回 404（2026-12 实测）",
                    color = SuchaGrayText,
                    fontSize = 10.5.sp,
                    lineHeight = 16.sp
                )
                // The trailing spacer leaves room at the end of the scroll, so the footnote
                // doesn't sit flush against the bottom edge.
                Spacer(Modifier.height(26.dp))
            }
        }
    }
}

/**
 * Draws one flow step: the step number is rendered as text inside a 24 dp circle (its 12 dp radius
 * is half the size), with the title and description stacked beside it. The step number is not
 * checked, so a two-digit value still has to fit in the same 24 dp circle.
 */
@Composable
private fun SaleStep(step: Int, title: String, description: String) {
    Row(
        Modifier.padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier.size(24.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Brush.linearGradient(listOf(SuchaCyan, Color(0xFF00BFDF)))),
            contentAlignment = Alignment.Center
        ) {
            Text(step.toString(), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.size(12.dp))
        // weight(1f) lets the description take the remaining width and wrap, while the number
        // badge keeps its fixed 24 dp size.
        Column(Modifier.weight(1f)) {
            Text(title, color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text(description, color = SuchaSubText, fontSize = 11.5.sp, lineHeight = 17.sp)
        }
    }
}
