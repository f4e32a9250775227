/*
 * Two Compose screens show the user's mall records: a goods list in collect or browse mode, and an
 * electronic invoice list with a form to apply for a new invoice. Each screen gets its view model
 * from viewModel(), collects its StateFlows as state and starts loading from a LaunchedEffect.
 * Each then draws a backdrop, a HUD top bar and a weighted content box. The box holds either an
 * empty or loading placeholder or a LazyColumn of cards that slide in one by one. The invoice
 * screen keeps its form fields in remembered local state, checks them on confirm, and sends the
 * trimmed values to the view model, whose callback reports the outcome.
 */
package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.net.InvoiceItem
import com.caldavia.sucha.core.net.MallListItem
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.tech.cutCornerShape

/**
 * The list opens a product through onOpenGoods with the item's goodsId, not the row id, so several
 * rows may lead to the same product.
 */
@Composable
fun GoodsListScreen(mode: String, title: String, onBack: () -> Unit, onOpenGoods: (Long) -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val vm: GoodsListViewModel = viewModel()
    val items by vm.items.collectAsState()
    val loading by vm.loading.collectAsState()
    // Keyed on mode, so switching mode on the same screen triggers a fresh load.
    LaunchedEffect(mode) { vm.load(mode) }
    // Only the exact value "collect" selects the collect texts and rose accent; any other mode
    // falls back to the browse variant.
    val isCollect = mode == "collect"

    Box(Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(Modifier.fillMaxSize()) {
            MallHudTopBar(title, if (isCollect) "COLLECT.CONSOLE" else "BROWSE.CONSOLE", onBack)
            // The loading check comes first but only applies while items is empty. A reload that
            // already has items keeps showing the old list, and an empty result after loading
            // shows the empty placeholder.
            when {
                // weight(1f) gives the content box all the height left below the top bar,
                // whichever of the three branches is shown.
                loading && items.isEmpty() -> Box(Modifier.weight(1f)) { MallLoading("数据同步中…") }
                items.isEmpty() -> Box(Modifier.weight(1f)) {
                    MallEmpty(
                        if (isCollect) "还没有收藏商品" else "还没有浏览记录",
                        if (isCollect) "看到喜欢的商品点收藏吧" else "浏览过的商品会显示在这里",
                        if (isCollect) "static/tech/round/mine/wodeshoucang.png" else "static/tech/round/mine/liulanzuji.png",
                    )
                }
                else -> Box(Modifier.weight(1f)) {
                    MallEnter(0) {
                        LazyColumn(Modifier.fillMaxSize()) {
                            // Lazy list keys must be unique, so the row id is used; two rows with
                            // the same id would make Compose throw.
                            itemsIndexed(items, key = { _, it -> it.id }) { index, it ->
                                SlideInReveal(index = index) {
                                    GoodsArchiveCard(it, if (isCollect) SBRose else SBCyan) { onOpenGoods(it.goodsId) }
                                }
                            }
                            // This trailing spacer keeps the last card clear of the bottom edge.
                            item { Spacer(Modifier.height(24.dp)) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one goods row as a thumbnail, a name of up to two lines, optional price lines and an
 * optional timestamp, with an arrow badge in the screen's accent colour. The whole card calls
 * onClick.
 */
@Composable
private fun GoodsArchiveCard(it: MallListItem, accent: Color, onClick: () -> Unit) {
    MallHudCard(
        Modifier.padding(horizontal = 18.dp, vertical = 6.dp), RoundedCornerShape(18.dp),
        accent = accent, padding = 16.dp, onClick = onClick,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            MallThumb(it.pic, 76.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    it.goodsName, color = SBText, fontSize = 14.sp, lineHeight = 20.sp,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                // The price block, including any struck-through marketing price, only appears when
                // price is non-blank. A blank price also hides a non-blank marketingPrice.
                if (it.price.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.Bottom) {
                        MallPrice(it.price, color = SBCyan, fontSize = 17f)
                        // The original price is struck through only when it differs as text. For
                        // example, price "99" with marketingPrice "129" shows ¥129 crossed out,
                        // and "99" with "99" hides it. "99.00" against "99" still counts as
                        // different.
                        if (it.marketingPrice.isNotBlank() && it.marketingPrice != it.price) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                "¥${it.marketingPrice}", color = SBFaint, fontSize = 11.sp,
                                textDecoration = TextDecoration.LineThrough,
                            )
                        }
                    }
                }
                // A blank createTime drops both the line and its spacer, so the card does not keep
                // an empty gap.
                if (it.createTime.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    MonoText(it.createTime, color = SBFaint, size = 9f, weight = FontWeight.Normal, letterSpacing = 0.5f)
                }
            }
            Spacer(Modifier.width(10.dp))
            // Clip and border use the same cut-corner shape, so the outline follows the clipped
            // corners.
            Box(
                Modifier.size(30.dp)
                    .clip(cutCornerShape(8.dp, 3.dp))
                    .background(accent.copy(alpha = 0.10f))
                    .border(1.dp, accent.copy(alpha = 0.35f), cutCornerShape(8.dp, 3.dp)),
                contentAlignment = Alignment.Center,
            ) { Text("›", color = accent, fontSize = 18.sp) }
        }
    }
}

// ===================== 电子发票 =====================

@Composable
fun InvoiceScreen(onBack: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val ctx = LocalContext.current
    val vm: InvoiceViewModel = viewModel()
    val list by vm.list.collectAsState()
    // The form fields live in composition state, not in the view model. They keep their values
    // when the dialog is closed and reopened, including after a successful submit, but are lost
    // when the screen leaves composition.
    var showForm by remember { mutableStateOf(false) }
    var orderSn by remember { mutableStateOf("") }
    var title by remember { mutableStateOf("") }
    var taxNumber by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    // Keyed on Unit, so the list loads once each time the screen enters composition.
    LaunchedEffect(Unit) { vm.load() }

    Box(Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(Modifier.fillMaxSize()) {
            MallHudTopBar("电子发票", "INVOICE.CONSOLE", onBack)
            // There is no loading flag here, so an empty list shows the empty placeholder even
            // while a load is still running.
            if (list.isEmpty()) {
                Box(Modifier.weight(1f)) {
                    MallEmpty("还没有开票记录", "购买商品后可申请电子发票", "static/tech/round/mine/kaipiao.png")
                }
            } else {
                Box(Modifier.weight(1f)) {
                    MallEnter(0) {
                        LazyColumn(Modifier.fillMaxSize()) {
                            itemsIndexed(list, key = { _, it -> it.id }) { index, it ->
                                SlideInReveal(index = index) { InvoiceCard(it) }
                            }
                            item { Spacer(Modifier.height(80.dp)) }
                        }
                    }
                }
            }
            // This box sits in the Column below the weighted list box, so the apply button stays
            // pinned at the bottom instead of scrolling. navigationBarsPadding lifts it above the
            // system navigation bar.
            Box(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 18.dp, vertical = 14.dp)) {
                MallNeonButton("申请开票", Modifier.fillMaxWidth()) { showForm = true }
            }
        }
    }

    // The dialog is drawn after the main Box, so it appears on top of the screen while showForm is
    // true.
    if (showForm) {
        // On confirm, the order number must be non-blank and the email non-blank and contain "@".
        // For example, "a@b" passes and "ab.com" shows a toast. Title and tax number may be blank.
        // The checks run on the raw text, but the trimmed values are sent. The callback always
        // toasts its message and only closes the dialog when ok, so a failed submit leaves the
        // inputs for another try.
        SuchaDialog(
            onDismiss = { showForm = false },
            title = { Text("申请电子发票") },
            confirmButton = {
                TextButton(onClick = {
                    if (orderSn.isBlank()) { toast(ctx, "请输入订单号"); return@TextButton }
                    if (email.isBlank() || !email.contains("@")) { toast(ctx, "请输入正确的邮箱"); return@TextButton }
                    vm.add(orderSn.trim(), title.trim(), taxNumber.trim(), email.trim()) { msg, ok ->
                        toast(ctx, msg); if (ok) showForm = false
                    }
                }) { Text("提交", color = SBCyan, fontWeight = FontWeight.SemiBold) }
            },
            dismissButton = { TextButton(onClick = { showForm = false }) { Text("取消", color = SBSub) } },
            text = {
                Column {
                    // Each FormPill shows its current value with the given placeholder and writes
                    // edits straight back into its state variable.
                    FormPill(orderSn, "订单号（必填）") { orderSn = it }
                    Spacer(Modifier.height(10.dp))
                    FormPill(title, "发票抬头") { title = it }
                    Spacer(Modifier.height(10.dp))
                    FormPill(taxNumber, "税号（个人可不填）") { taxNumber = it }
                    Spacer(Modifier.height(10.dp))
                    FormPill(email, "接收邮箱（必填）") { email = it }
                }
            },
            shape = RoundedCornerShape(20.dp),
            containerColor = Color(0xFFFFFFFF),
        )
    }
}

/**
 * Draws one invoice record with a gold accent and highlight. It shows a badge, a title, an
 * optional order number, a fixed status tag, a divider, and optional email and time rows.
 */
@Composable
private fun InvoiceCard(it: InvoiceItem) {
    MallHudCard(
        Modifier.padding(horizontal = 18.dp, vertical = 6.dp), RoundedCornerShape(20.dp),
        accent = SBGold, padding = 16.dp, highlight = true,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(40.dp).clip(cutCornerShape(10.dp, 3.dp))
                    .background(Color(0x1FC99A2E))
                    .border(1.dp, Color(0x40C99A2E), cutCornerShape(10.dp, 3.dp)),
                contentAlignment = Alignment.Center,
            ) { Text("票", color = SBGold, fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // A blank invoice title falls back to the generic label, so the header line is
                // never empty.
                Text(
                    if (it.invoiceTitle.isBlank()) "电子发票" else it.invoiceTitle,
                    color = SBText, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                if (it.orderSn.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    // The order number gets a "NO." prefix; for example, "2024A" shows as
                    // "NO.2024A". The whole line is skipped when orderSn is blank.
                    MonoText(
                        "NO." + it.orderSn, color = SBFaint, size = 9f, weight = FontWeight.Normal,
                        modifier = Modifier, letterSpacing = 0.5f,
                    )
                }
            }
            // The status tag always reads the same submitted text; no field of the item is read to
            // choose it.
            NeonPriceTag("已提交", SBGreen)
        }
        Spacer(Modifier.height(14.dp))
        MallDivider()
        Spacer(Modifier.height(12.dp))
        // The email row and its trailing spacer appear together, so a missing email leaves no
        // extra gap above the time row.
        if (it.email.isNotBlank()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("邮箱", color = SBFaint, fontSize = 11.sp)
                Spacer(Modifier.width(10.dp))
                Text(it.email, color = SBSub, fontSize = 12.5.sp, maxLines = 1)
            }
            Spacer(Modifier.height(6.dp))
        }
        // The time row is omitted when createTime is blank, which can leave only the divider below
        // the header.
        if (it.createTime.isNotBlank()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("时间", color = SBFaint, fontSize = 11.sp)
                Spacer(Modifier.width(10.dp))
                MonoText(it.createTime, color = SBSub, size = 11f, weight = FontWeight.Normal, letterSpacing = 0.5f)
            }
        }
    }
}
