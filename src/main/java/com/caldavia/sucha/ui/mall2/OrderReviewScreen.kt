/*
 * Renders a placeholder page telling the user that order reviews are unavailable. It shows the
 * given order number, a card of static label/value rows built with EvidenceLine, a prompt to
 * contact support, and a button back to the order. The composable holds no state of its own beyond
 * the scroll position. orderSn is only displayed. onBack is wired to both the top bar and the
 * bottom button, and onOpenKefu is wired only to the support pill.
 */
package com.caldavia.sucha.ui.mall2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.mall.BrandBrush
import com.caldavia.sucha.ui.theme.GlassFillSoft
import com.caldavia.sucha.ui.mall.MallBackdrop
import com.caldavia.sucha.ui.mall.MallHudCard
import com.caldavia.sucha.ui.mall.MallHudTopBar
import com.caldavia.sucha.ui.mall.MallNeonButton
import com.caldavia.sucha.ui.mall.MallTextPill
import com.caldavia.sucha.ui.mall.SBCyan
import com.caldavia.sucha.ui.mall.SBFaint
import com.caldavia.sucha.ui.mall.SBGold
import com.caldavia.sucha.ui.mall.SBSub
import com.caldavia.sucha.ui.mall.SBText
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.tech.cutCornerShape

/**
 * 写评价占位页：评价功能暂不可用，展示关联订单号并引导用户联系客服。
 */
@Composable
fun Mall2OrderReviewScreen(
    orderSn: String,
    onBack: () -> Unit,
    /** Opens the in-app 在线客服 page so the user can report goods issues. */
    onOpenKefu: () -> Unit,
) {
    // Requests dark status-bar icons while this screen is in composition.
    StatusBarAppearance(darkIcons = true)
    // Children of a Box are drawn in order, so MallBackdrop is painted first and the whole Column
    // sits on top of it.
    Box(modifier = Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(modifier = Modifier.fillMaxSize()) {
            // The top bar's back action is the same onBack used by the bottom button, so both
            // exits behave identically.
            MallHudTopBar(title = "订单评价", code = "REVIEW.PENDING", onBack = onBack)
            // weight(1f) gives this scrolling column the height left under the top bar, a bounded
            // height that verticalScroll needs. Because padding comes after verticalScroll, the
            // 18dp side inset is applied inside the scrolled content.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp),
            ) {
                Spacer(Modifier.height(10.dp))
                MallHudCard(shape = RoundedCornerShape(22.dp), elevation = 22.dp, glow = true) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // A 3×14dp accent bar filled with a vertical gradient from SBGold at the
                        // top to transparent at the bottom.
                        Box(
                            modifier = Modifier.size(3.dp, 14.dp).clip(RoundedCornerShape(2.dp))
                                .background(Brush.verticalGradient(listOf(SBGold, Color.Transparent))),
                        )
                        Spacer(Modifier.width(8.dp))
                        MonoText("REVIEW.LINK", SBCyan.copy(alpha = 0.62f), 9.5f, FontWeight.Bold, letterSpacing = 2.0f)
                        // This flexible spacer takes all the free width, pushing the UNAVAILABLE
                        // label against the card's right edge.
                        Spacer(Modifier.weight(1f))
                        MonoText("UNAVAILABLE", SBFaint, 9.5f, FontWeight.Medium, letterSpacing = 1.4f)
                    }
                    Spacer(Modifier.height(18.dp))

                    // The same cutCornerShape(14.dp, 4.dp) is passed to clip and border so the
                    // outline traces the clipped edge; change both together or they will drift
                    // apart.
                    Box(
                        modifier = Modifier.size(58.dp).clip(cutCornerShape(14.dp, 4.dp))
                            .background(GlassFillSoft)
                            .border(1.dp, SBCyan.copy(alpha = 0.28f), cutCornerShape(14.dp, 4.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "评",
                            color = SBCyan.copy(alpha = 0.72f),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(Modifier.height(14.dp))
                    Text(
                        text = "评价功能暂不可用",
                        color = SBText,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 0.5.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "后端尚未开放订单评价 / 商品晒单接口，页面已按「暂不可用」占位。" +
                                "接口上线后可直接替换本页为评分 + 文字 + 图片表单。",
                        color = SBSub,
                        fontSize = 12.5.sp,
                        lineHeight = 17.5.sp,
                    )
                    Spacer(Modifier.height(16.dp))

                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("关联订单号", color = SBFaint, fontSize = 11.5.sp)
                        Spacer(Modifier.weight(1f))
                        // ifBlank replaces an empty or whitespace-only order number with a dash,
                        // so "" or "  " shows "—". Any other value, such as "A1", is shown
                        // unchanged.
                        MonoText(orderSn.ifBlank { "—" }, SBSub, 10.5f, FontWeight.Medium, letterSpacing = 0.4f)
                    }
                }

                Spacer(Modifier.height(12.dp))
                // Each EvidenceLine here is a fixed label and value pair; nothing in this card
                // depends on orderSn or any callback.
                MallHudCard(shape = RoundedCornerShape(20.dp), elevation = 20.dp) {
                    EvidenceLine("商品评分", "1–5 星")
                    EvidenceLine("文字评论", "自由文本 / 最多 N 字")
                    EvidenceLine("图片上传", "包裹晒单 3–9 张")
                    EvidenceLine("快递服务", "有瑕疵则提示卖家保修条款")
                }

                Spacer(Modifier.height(12.dp))
                MallHudCard(shape = RoundedCornerShape(20.dp), elevation = 20.dp) {
                    // The text column takes weight(1f), so the pill keeps its natural width at the
                    // right and long text wraps instead of pushing it off the card.
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = "想吐槽或补充商品问题？",
                                color = SBText,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Spacer(Modifier.height(5.dp))
                            Text(
                                text = "可把意见建议直接发给在线客服",
                                color = SBSub,
                                fontSize = 11.5.sp,
                            )
                        }
                        // This pill is the only place onOpenKefu is invoked on this screen.
                        MallTextPill("联系客服", onClick = { onOpenKefu() })
                    }
                }

                Spacer(Modifier.height(18.dp))
                // A full-width button bound to the same onBack as the top bar.
                MallNeonButton(
                    "返回订单详情",
                    modifier = Modifier.fillMaxWidth(),
                    brush = BrandBrush,
                    onClick = onBack,
                )
                // Trailing space so the button is not flush with the bottom of the scrolled
                // content.
                Spacer(Modifier.height(22.dp))
            }
        }
    }
}

/**
 * A two-column row: the key takes all remaining width through weight(1f), and the value keeps its
 * natural width, right-aligned. A long key therefore wraps rather than squeezing the value. Both
 * texts use a 16sp line height so wrapped lines stay evenly spaced. The function is internal, so
 * other files in the same module can reuse it.
 */
@Composable
internal fun EvidenceLine(key: String, value: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(key, color = SBSub, fontSize = 11.5.sp, modifier = Modifier.weight(1f), lineHeight = 16.sp)
        Text(value, color = SBFaint, fontSize = 11.5.sp, textAlign = TextAlign.End, lineHeight = 16.sp)
    }
}
