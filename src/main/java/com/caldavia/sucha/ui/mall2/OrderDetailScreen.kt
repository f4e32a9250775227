/*
 * Shows one shop order in full and lets the user act on it according to its status.
 * Mall2OrderDetailScreen reads the detail, loading, error and busy flows from its view model and
 * loads the order when it opens. It then renders the scrolling sections and a bottom bar whose
 * buttons depend on the status code. Cancel, refund, confirm and delete first open a confirmation
 * dialog chosen by a string key; confirming calls vm.action, then reloads the order or leaves the
 * screen. Paying skips the dialog, runs in a coroutine and reloads afterwards. The status mappers
 * and mall2Money are shared helpers for the text, colours and amounts.
 */
package com.caldavia.sucha.ui.mall2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.net.Mall2OrderDetail
import com.caldavia.sucha.core.net.Mall2OrderGoods
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.mall.MallBackdrop
import com.caldavia.sucha.ui.mall.MallBottomBar
import com.caldavia.sucha.ui.mall.MallDivider
import com.caldavia.sucha.ui.mall.MallEmpty
import com.caldavia.sucha.ui.mall.MallEnter
import com.caldavia.sucha.ui.mall.MallGlassIconButton
import com.caldavia.sucha.ui.mall.MallHudCard
import com.caldavia.sucha.ui.mall.MallHudTopBar
import com.caldavia.sucha.ui.mall.MallLoading
import com.caldavia.sucha.ui.mall.MallNeonButton
import com.caldavia.sucha.ui.mall.MallOutlineButton
import com.caldavia.sucha.ui.mall.MallPrice
import com.caldavia.sucha.ui.mall.MallSectionCard
import com.caldavia.sucha.ui.mall.MallTag
import com.caldavia.sucha.ui.mall.MallThumb
import com.caldavia.sucha.ui.mall.NeonPriceTag
import com.caldavia.sucha.ui.mall.SBBlueDeep
import com.caldavia.sucha.ui.mall.SBCyan
import com.caldavia.sucha.ui.mall.SBFaint
import com.caldavia.sucha.ui.mall.SBGold
import com.caldavia.sucha.ui.mall.SBGreen
import com.caldavia.sucha.ui.mall.SBOrange
import com.caldavia.sucha.ui.mall.SBSub
import com.caldavia.sucha.ui.mall.SBText
import com.caldavia.sucha.ui.mall.BrandBrush
import com.caldavia.sucha.ui.tech.MonoText
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Maps an order status code to its display label. Codes 0–4 and 9 have fixed labels; any other
 * value, such as 5 or -1, gets the generic in-progress label. The same code set is used by the
 * hint and colour mappers and by OrderDetailBottomBar, so a new status needs a branch in each of
 * them.
 */
internal fun mall2StatusText(status: Int): String = when (status) {
    0 -> "待支付"
    1 -> "待发货"
    2 -> "待收货"
    3 -> "已完成"
    4 -> "待评价"
    9 -> "已取消"
    else -> "处理中"
}

/**
 * Gives the one-line explanation shown under the big status label in OrderStatusHero. It uses the
 * same codes as mall2StatusText, so the label and the hint always describe the same status, and
 * unknown codes fall back together.
 */
private fun mall2StatusHint(status: Int): String = when (status) {
    0 -> "请尽快完成支付，超时订单将自动关闭"
    1 -> "商家正在备货，发货后可查看物流轨迹"
    2 -> "商品运输中，请留意物流动态并确认收货"
    3 -> "交易已完成，感谢您的支持"
    4 -> "交易已完成，期待您的评价"
    9 -> "订单已关闭，如仍需购买可再次下单"
    else -> "订单处理中，请稍候"
}

/**
 * Picks the accent colour for a status. OrderStatusHero uses it for the bar gradient, the node
 * tag, the heading and the price, and the order-info row uses it to tint the status value; unknown
 * codes get SBSub.
 */
internal fun mall2StatusColor(status: Int): Color = when (status) {
    0 -> SBOrange
    1 -> SBCyan
    2 -> SBGreen
    3 -> SBBlueDeep
    4 -> SBGold
    9 -> SBFaint
    else -> SBSub
}

/**
 * Copies text to the system clipboard and confirms with a toast. Blank text returns at once, so
 * nothing is copied and no toast appears.
 */
internal fun copyToClipboard(context: Context, text: String) {
    if (text.isBlank()) return
    // runCatching swallows any exception from the clipboard service or the toast, so a failed copy
    // never crashes the click handler.
    runCatching {
        context.getSystemService(ClipboardManager::class.java)
            ?.setPrimaryClip(ClipData.newPlainText("sucha", text))
        context.toast("已复制")
    }
}

@Composable
fun Mall2OrderDetailScreen(
    orderId: Long,
    orderSn: String,
    onBack: () -> Unit,
    onOpenLogistics: (String) -> Unit,
    onOpenGoods: (Long) -> Unit,
    onOpenReview: (String) -> Unit,
    onOpenKefu: () -> Unit,
) {
    // Sets the status bar appearance for this screen; the meaning of the true flag is defined by
    // StatusBarAppearance.
    StatusBarAppearance(true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // viewModel() returns the instance scoped to the current owner, so the loaded order and the
    // flags survive recomposition and configuration changes.
    val vm: Mall2OrderDetailViewModel = viewModel()
    val detail by vm.detail.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    val busy by vm.busy.collectAsState()
    // Holds the pending confirmation as one of "cancel", "refund", "confirm" or "delete". The
    // dialog is shown while this is non-null, and setting it back to null closes it.
    var dialog by remember { mutableStateOf<String?>(null) }
    // Local flag for the pay flow, which runs here and not through vm.action. It is OR-ed with
    // vm.busy so the bottom bar stays disabled through both payment and the reload that follows.
    var paying by remember { mutableStateOf(false) }

    // Keyed on both ids, so the order is fetched on first composition and again whenever the
    // caller passes a different orderId or orderSn.
    LaunchedEffect(orderId, orderSn) { vm.load(orderId, orderSn) }

    // Runs a confirmed order action; "delete" leaves the screen, the others reload the order.
    fun doAction(action: String) {
        // Prefers the order number from the loaded detail and falls back to the route's orderSn
        // when it is null or blank. For example, detail.orderSn "" with a route orderSn "A1" sends
        // "A1".
        val sn = (detail?.orderSn ?: "").ifBlank { orderSn }
        vm.action(action, sn) { msg, ok ->
            context.toast(msg)
            // The dialog closes whether the action succeeds or fails. On failure the message toast
            // is the only feedback and the order is not reloaded.
            dialog = null
            if (ok) {
                // The reload passes the resolved sn, not the route argument, so a screen opened by
                // id alone keeps using the number the server returned.
                if (action == "delete") onBack() else vm.load(orderId, sn)
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(Modifier.fillMaxSize()) {
            MallHudTopBar("订单详情", "ORDER.DETAIL", onBack) {
                MallGlassIconButton("static/shangcheng/kefu.png") { onOpenKefu() }
            }
            // Loading takes priority over error, and error over content. When none applies (detail
            // still null), only the top bar is drawn, with no bottom bar.
            if (loading) {
                Box(Modifier.weight(1f)) {
                    MallLoading("正在同步订单…")
                }
            } else if (error.isNotBlank()) {
                Box(Modifier.weight(1f)) {
                    // The retry action reloads with the original route arguments, because no
                    // detail has been loaded at this point.
                    MallEmpty(
                        "订单信息加载失败",
                        error,
                        "static/tech/round/mine/daishouhuo.png",
                        "重新加载",
                        { vm.load(orderId, orderSn) },
                    )
                }
            } else if (detail != null) {
                // detail is a delegated state property, so the null check above does not
                // smart-cast it. The !! reads it once into a stable local used by every section
                // below.
                val order = detail!!
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 18.dp),
                ) {
                    MallEnter(0) {
                        Column {
                            Spacer(Modifier.height(8.dp))
                            OrderStatusHero(order)
                            Spacer(Modifier.height(12.dp))
                            MallSectionCard("", "收货信息") {
                                OrderInfoRow("收货人", order.consigneeName)
                                Spacer(Modifier.height(8.dp))
                                OrderInfoRow("联系电话", order.mobile, mono = true)
                                Spacer(Modifier.height(8.dp))
                                OrderInfoRow("收货地址", order.fullAddress)
                            }
                            Spacer(Modifier.height(12.dp))
                            MallSectionCard("", "商品清单") {
                                // The spacer is added before each item except the first, so gaps
                                // appear only between goods rows. An empty list leaves the card
                                // body empty.
                                order.goodsList.forEachIndexed { index, goods ->
                                    if (index > 0) Spacer(Modifier.height(10.dp))
                                    OrderGoodsRow(goods) { onOpenGoods(goods.goodsId) }
                                }
                            }
                            Spacer(Modifier.height(12.dp))
                            MallHudCard(shape = RoundedCornerShape(18.dp), padding = 18.dp, glow = true) {
                                OrderInfoRow("商品总额", mall2Money(order.totalPrice), mono = true)
                                Spacer(Modifier.height(8.dp))
                                OrderInfoRow(
                                    "实付金额",
                                    mall2Money(order.realPrice.ifBlank { order.totalPrice }),
                                    mono = true,
                                    color = SBCyan,
                                )
                            }
                            Spacer(Modifier.height(12.dp))
                            MallSectionCard("", "订单信息") {
                                val sn = order.orderSn.ifBlank { orderSn }
                                // Only the order-number value is clickable, because OrderInfoRow
                                // attaches the click modifier to the value and not the label.
                                // Tapping it copies the resolved number.
                                OrderInfoRow("订单编号", sn, mono = true, onClick = { copyToClipboard(context, sn) })
                                Spacer(Modifier.height(8.dp))
                                OrderInfoRow(
                                    "订单状态",
                                    mall2StatusText(order.orderStatus),
                                    color = mall2StatusColor(order.orderStatus),
                                )
                            }
                            // The logistics section appears for status 2 or 3, or for any status
                            // once a courier name or tracking number exists. A status-4 order with
                            // both fields blank does not get it.
                            if (order.orderStatus == 2 || order.orderStatus == 3 ||
                                order.expressName.isNotBlank() || order.expressNo.isNotBlank()
                            ) {
                                Spacer(Modifier.height(12.dp))
                                MallSectionCard("", "物流信息") {
                                    OrderInfoRow("物流公司", order.expressName)
                                    Spacer(Modifier.height(8.dp))
                                    OrderInfoRow("运单号", order.expressNo, mono = true)
                                    Spacer(Modifier.height(8.dp))
                                    OrderInfoRow(
                                        "物流轨迹",
                                        "查看物流",
                                        color = SBCyan,
                                        onClick = { onOpenLogistics(order.orderSn.ifBlank { orderSn }) },
                                    )
                                }
                            }
                            Spacer(Modifier.height(12.dp))
                            MallSectionCard("", "需要帮助？") {
                                OrderInfoRow("在线客服", "联系客服", color = SBCyan, onClick = onOpenKefu)
                            }
                            Spacer(Modifier.height(22.dp))
                        }
                    }
                }
                // Placed after the weighted scrolling column inside the outer Column, so it stays
                // pinned below the scrolling content.
                OrderDetailBottomBar(
                    detail = order,
                    busy = busy || paying,
                    onCancel = { dialog = "cancel" },
                    onPay = {
                        paying = true
                        scope.launch {
                            // The try/finally clears paying even when pay or the reload throws or
                            // the coroutine is cancelled; otherwise the buttons would stay
                            // disabled. The reload runs only after pay returns.
                            try {
                                val sn = order.orderSn.ifBlank { orderSn }
                                vm.pay(context, sn)
                                vm.load(orderId, sn)
                            } finally {
                                paying = false
                            }
                        }
                    },
                    onRefund = { dialog = "refund" },
                    onConfirm = { dialog = "confirm" },
                    onDelete = { dialog = "delete" },
                    onLogistics = { onOpenLogistics(order.orderSn.ifBlank { orderSn }) },
                    onReview = { onOpenReview(order.orderSn.ifBlank { orderSn }) },
                    onRebuy = {
                        val goods = order.goodsList.firstOrNull()
                        if (goods == null) {
                            context.toast("暂无商品可再次购买")
                        } else {
                            onOpenGoods(goods.goodsId)
                        }
                    },
                )
            }
        }
    }

    // Computed on every composition from the current key. The else branch yields an empty title,
    // which is only reached when no dialog is shown.
    val dialogTitle = when (dialog) {
        "cancel" -> "取消订单"
        "delete" -> "删除订单"
        "refund" -> "申请退款"
        "confirm" -> "确认收货"
        else -> ""
    }
    val dialogMessage = when (dialog) {
        "cancel" -> "确定要取消该订单吗？取消后不可恢复。"
        "delete" -> "确定要删除该订单吗？删除后不可恢复。"
        "refund" -> "确定要对该订单申请退款吗？提交后可在订单状态中查看进度。"
        "confirm" -> "请确认已收到商品，确认后订单将完成。"
        else -> ""
    }
    // The dialog is drawn outside the Box, after the main content, and only while a key is
    // pending.
    if (dialog != null) {
        // The dialog can't be dismissed while an action is still running.
        SuchaDialog(
            onDismiss = { if (!busy) dialog = null },
            confirmButton = {
                TextButton(onClick = { dialog?.let { doAction(it) } }, enabled = !busy) {
                    Text(if (busy) "处理中…" else "确定", color = SBCyan)
                }
            },
            dismissButton = {
                TextButton(onClick = { if (!busy) dialog = null }) {
                    Text("取消", color = SBSub)
                }
            },
            title = {
                Text(dialogTitle, color = SBText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            },
            text = {
                Text(dialogMessage, color = SBSub, fontSize = 14.sp, lineHeight = 19.5.sp)
            },
        )
    }
}

@Composable
private fun OrderStatusHero(order: Mall2OrderDetail) {
    // A single status colour drives every accent in the hero card, so status changes restyle it
    // consistently.
    val color = mall2StatusColor(order.orderStatus)
    MallHudCard(shape = RoundedCornerShape(22.dp), padding = 20.dp, glow = true) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A thin 3×14 dp bar whose gradient fades from the status colour to transparent,
            // clipped to small rounded corners.
            Box(
                Modifier
                    .size(width = 3.dp, height = 14.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Brush.verticalGradient(listOf(color, Color.Transparent))),
            )
            Spacer(Modifier.width(8.dp))
            MonoText("ORDER.STATUS", color = SBCyan.copy(alpha = 0.62f), size = 9.5f, weight = FontWeight.Bold, letterSpacing = 2f)
            Spacer(Modifier.weight(1f))
            // padStart pads the status code to two characters, so status 0 reads NODE 00 and 9
            // reads NODE 09, while 12 stays NODE 12.
            NeonPriceTag("NODE ${order.orderStatus.toString().padStart(2, '0')}", color)
        }
        Spacer(Modifier.height(16.dp))
        Text(
            mall2StatusText(order.orderStatus),
            color = color,
            fontSize = 30.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.sp,
        )
        Spacer(Modifier.height(8.dp))
        Text(mall2StatusHint(order.orderStatus), color = SBSub, fontSize = 12.5.sp, lineHeight = 17.5.sp)
        Spacer(Modifier.height(14.dp))
        MallDivider()
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Shows the total item count carried by the order, not a count of goods rows.
            MonoText("共${order.quantitySum}件", color = SBFaint, size = 10f, weight = FontWeight.Normal, letterSpacing = 0.5f)
            Spacer(Modifier.weight(1f))
            // Uses the same paid-or-total fallback as the amount card, so the hero and the amount
            // card show the same figure.
            MallPrice(mall2Money(order.realPrice.ifBlank { order.totalPrice }), fontSize = 19f, color = color)
        }
    }
}

@Composable
internal fun OrderGoodsRow(goods: Mall2OrderGoods, onClick: () -> Unit) {
    // clip comes before clickable, so the press ripple follows the rounded 14 dp shape. padding
    // comes after it, so the 2 dp inset is still inside the clickable area.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MallThumb(goods.goodsPic, size = 64.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                goods.goodsName.ifBlank { "商品" },
                color = SBText,
                fontSize = 14.sp,
                lineHeight = 19.5.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The spec tag and its spacer appear only when a spec name exists, so rows without one
            // stay compact.
            if (goods.skuName.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                MallTag(goods.skuName, color = SBSub)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            MallPrice(mall2Money(goods.price), fontSize = 15f, color = SBCyan)
            Spacer(Modifier.height(4.dp))
            // Shows the line quantity as a multiplier next to the unit price; the price is not
            // multiplied by the quantity here.
            MonoText("×${goods.quantity}", color = SBFaint, size = 10f, weight = FontWeight.Normal, letterSpacing = 0.5f)
        }
    }
}

@Composable
internal fun OrderInfoRow(
    label: String,
    value: String,
    mono: Boolean = false,
    color: Color = SBText,
    onClick: (() -> Unit)? = null,
) {
    // The weighted spacer pushes the value to the right edge, so the label and value sit at
    // opposite ends of the row.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = SBFaint, fontSize = 12.5.sp)
        Spacer(Modifier.weight(1f))
        // The click modifier is attached only when a handler is given, so display-only rows get no
        // ripple or click semantics.
        val mod = if (onClick != null) Modifier.clickable { onClick() } else Modifier
        // Monospaced values (numbers, phone, tracking) use MonoText without a line limit, while
        // plain values are capped at two lines with an ellipsis.
        if (mono) {
            MonoText(value, color = color, size = 10.5f, weight = FontWeight.Medium, modifier = mod, letterSpacing = 0.4f)
        } else {
            Text(
                value,
                color = color,
                fontSize = 12.5.sp,
                lineHeight = 17.5.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = mod,
            )
        }
    }
}

@Composable
private fun OrderDetailBottomBar(
    detail: Mall2OrderDetail,
    busy: Boolean,
    onCancel: () -> Unit,
    onPay: () -> Unit,
    onRefund: () -> Unit,
    onConfirm: () -> Unit,
    onDelete: () -> Unit,
    onLogistics: () -> Unit,
    onReview: () -> Unit,
    onRebuy: () -> Unit,
) {
    MallBottomBar {
        // Each status gets its own button set, and every button is disabled while busy. Only the
        // pay and confirm labels change during work. Status 1 already offers logistics even though
        // the order may not have shipped yet.
        when (detail.orderStatus) {
            0 -> {
                // For unpaid orders the amount due takes the weighted space on the left, using the
                // same paid-or-total fallback as elsewhere.
                Column(Modifier.weight(1f)) {
                    Text("应付金额", color = SBFaint, fontSize = 11.sp)
                    Spacer(Modifier.height(2.dp))
                    MallPrice(mall2Money(detail.realPrice.ifBlank { detail.totalPrice }), fontSize = 21f, color = SBCyan)
                }
                MallOutlineButton("取消订单", onClick = onCancel, enabled = !busy, modifier = Modifier.width(104.dp))
                Spacer(Modifier.width(8.dp))
                MallNeonButton(
                    if (busy) "支付中…" else "立即支付",
                    onClick = onPay,
                    enabled = !busy,
                    brush = BrandBrush,
                    modifier = Modifier.width(120.dp),
                )
            }
            1 -> {
                Spacer(Modifier.weight(1f))
                MallOutlineButton("申请退款", onClick = onRefund, enabled = !busy, modifier = Modifier.width(116.dp))
                Spacer(Modifier.width(8.dp))
                MallNeonButton("查看物流", onClick = onLogistics, enabled = !busy, brush = BrandBrush, modifier = Modifier.width(120.dp))
            }
            2 -> {
                // Status 2 has two outline buttons on the left and a weighted spacer pushing the
                // confirm button to the far right.
                MallOutlineButton("申请退款", onClick = onRefund, enabled = !busy, modifier = Modifier.width(96.dp))
                Spacer(Modifier.width(8.dp))
                MallOutlineButton("查看物流", onClick = onLogistics, enabled = !busy, modifier = Modifier.width(96.dp))
                Spacer(Modifier.weight(1f))
                MallNeonButton(
                    if (busy) "处理中…" else "确认收货",
                    onClick = onConfirm,
                    enabled = !busy,
                    brush = BrandBrush,
                    modifier = Modifier.width(124.dp),
                )
            }
            3 -> {
                Spacer(Modifier.weight(1f))
                MallOutlineButton("查看物流", onClick = onLogistics, enabled = !busy, modifier = Modifier.width(116.dp))
                Spacer(Modifier.width(8.dp))
                MallNeonButton("再买一单", onClick = onRebuy, enabled = !busy, brush = BrandBrush, modifier = Modifier.width(140.dp))
            }
            4 -> {
                Spacer(Modifier.weight(1f))
                MallOutlineButton("查看物流", onClick = onLogistics, enabled = !busy, modifier = Modifier.width(112.dp))
                Spacer(Modifier.width(8.dp))
                MallNeonButton("立即评价", onClick = onReview, enabled = !busy, brush = BrandBrush, modifier = Modifier.width(132.dp))
            }
            9 -> {
                Spacer(Modifier.weight(1f))
                MallOutlineButton("删除订单", onClick = onDelete, enabled = !busy, modifier = Modifier.width(116.dp))
                Spacer(Modifier.width(8.dp))
                MallNeonButton("再买一单", onClick = onRebuy, enabled = !busy, brush = BrandBrush, modifier = Modifier.width(140.dp))
            }
            else -> {
                Spacer(Modifier.weight(1f))
                MallNeonButton("再买一单", onClick = onRebuy, enabled = !busy, brush = BrandBrush, modifier = Modifier.width(150.dp))
            }
        }
    }
}

/**
 * Public wrapper so callers outside this module can reach the internal status labels.
 */
fun mall2OrderStatusLabel(status: Int): String = mall2StatusText(status)

/**
 * Formats an amount string to two decimals. Input is trimmed first, and empty input returns the
 * fallback, so "  " becomes "0.00".
 */
internal fun mall2Money(value: String, fallback: String = "0.00"): String {
    val text = value.trim()
    if (text.isEmpty()) return fallback
    return runCatching {
        // Only plain signed decimals are rescaled; anything else, such as a value with a currency
        // sign, is returned trimmed but otherwise unchanged.
        if (text.matches(Regex("^-?\\d+(\\.\\d+)?$"))) {
            // HALF_UP rounds away from zero at the midpoint: "12.345" becomes "12.35", "5" becomes
            // "5.00" and "-0.005" becomes "-0.01". toPlainString avoids exponent notation.
            BigDecimal(text).setScale(2, RoundingMode.HALF_UP).toPlainString()
        } else {
            text
        }
    }.getOrDefault(text)
}
