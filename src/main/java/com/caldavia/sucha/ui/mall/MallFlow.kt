/*
 * Builds the mall's address book, order confirmation and order list screens with Jetpack Compose.
 * AddressScreen loads addresses through AddressViewModel and edits them in AddressFormDialog. In
 * pick mode a tapped address is written to MallDraft.addressFlow, which CreateOrderScreen
 * collects, prefills from the server's default address when it is empty, and hands to submitOrder.
 * OrderListScreen loads orders for the selected status tab through OrderListViewModel and renders
 * each as an OrderCard whose buttons depend on the order's status code. orderTabs,
 * orderStatusText, orderStatusColor and OrderCard all use the status codes 0, 1, 2, 3 and 9, so a
 * new code needs matching entries in each.
 */
package com.caldavia.sucha.ui.mall

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.MallOrderItem
import com.caldavia.sucha.core.net.UserAddressItem
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.theme.GlassFillSoft
import com.caldavia.sucha.ui.tech.cutCornerShape
import kotlinx.coroutines.launch

/**
 * Pairs each tab label with the status code passed to OrderListViewModel.load. OrderListScreen
 * stores the tab index for highlighting and reads the second value only when loading. The codes 0
 * to 3 and 9 match the cases in orderStatusText and orderStatusColor, while 8 is used only by the
 * first tab.
 */
private val orderTabs = listOf(
    "全部" to 8,
    "待支付" to 0,
    "待发货" to 1,
    "待收货" to 2,
    "已完成" to 3,
    "已取消" to 9,
)

/**
 * Delegates to MallDraft.effectivePriceOf, so calling it on a DraftItem gives the same result as
 * calling the draft object directly.
 */
internal fun DraftItem.effectivePrice(): String = MallDraft.effectivePriceOf(this)

private sealed class Screen {
    data object Home : Screen()
    data object AllCategories : Screen()
    data class Detail(val productId: Long) : Screen()
    data class CategoryDetail(val categoryId: Long, val name: String) : Screen()
    data object Cart : Screen()
    data object Checkout : Screen()
    data object Orders : Screen()
    data object Addresses : Screen()
    data object GuestOrder : Screen()

    data class Payment(val orderId: Long, val orderNo: String, val amount: Long) : Screen()
}

/**
 * Shows the address list with add, edit and delete, and pickMode decides whether tapping a row
 * returns it to the order flow. editing holds the address under edit, with null meaning a new one.
 * editOpen alone controls whether the form dialog is shown.
 */
@Composable
fun AddressScreen(onBack: () -> Unit, pickMode: Boolean) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val model: AddressViewModel = viewModel()
    val list by model.list.collectAsState()
    var editing by remember { mutableStateOf<UserAddressItem?>(null) }
    var editOpen by remember { mutableStateOf(false) }
    // Runs once when the screen enters composition. The rows come from model.list, so the list
    // redraws whenever that flow emits.
    LaunchedEffect(Unit) { model.load() }
    Box(modifier = Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            MallHudTopBar(title = "收货地址", code = "ADDR.CONSOLE", onBack = onBack)
            // With no addresses the empty placeholder takes the weighted space, so the add button
            // below stays pinned to the bottom in both branches.
            if (list.isEmpty()) {
                Box(modifier = Modifier.weight(1f)) {
                    MallEmpty(
                        title = "还没有收货地址",
                        sub = "添加地址后下单更方便",
                        icon = "static/tech/round/mine/shouhuodizhi.png",
                    )
                }
            } else {
                Box(modifier = Modifier.weight(1f)) {
                    MallEnter(0) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Keys rows by address id, so ids must be unique within the list or
                            // LazyColumn throws. Stable keys also keep each row attached to its
                            // address when the list changes.
                            items(list, key = { it.id }) { a ->
                                MallHudAddress(
                                    name = a.name,
                                    phone = a.tel,
                                    addr = "${a.address}·${a.addressDetail}",
                                    isDefault = a.isDefaultAddress,
                                    // In pick mode a tap chooses the address for the order being confirmed.
                                    onPick = if (pickMode) ({ MallDraft.addressFlow.value = a; onBack() }) else null,
                                    onEdit = { editing = a; editOpen = true },
                                    onDel = {
                                        model.del(a.id) { err ->
                                            if (err != null) MallToast.show(context, err, MallToastKind.Error)
                                            else MallToast.show(context, "已删除", MallToastKind.Success)
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            }
            // navigationBarsPadding keeps the add button above the system navigation bar.
            Box(modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 18.dp, vertical = 14.dp)) {
                // Clearing editing before opening makes the dialog start blank, and save then
                // receives a null id.
                MallNeonButton(
                    text = "新增收货地址",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        editing = null
                        editOpen = true
                    },
                )
            }
        }
        // The dialog is in composition only while editOpen is true. Closing it drops its
        // remembered field values, and the next open starts again from editing.
        if (editOpen) {
            AddressFormDialog(
                initial = editing,
                onDismiss = { editOpen = false },
                onSave = { name, phone, region, detail, isDefault ->
                    model.save(editing?.id, name, phone, region, detail, isDefault) { err ->
                        // save reports "保存成功" on success, anything else is the reason it failed
                        if (err != "保存成功") {
                            // On failure the dialog stays open with the user's input intact, so
                            // they can correct it and save again.
                            MallToast.show(context, err, MallToastKind.Error)
                            return@save
                        }
                        MallToast.show(context, "已保存", MallToastKind.Success)
                        editOpen = false
                    }
                },
            )
        }
    }
}

// Address card: name, phone, address text, default tag and an edit pill inside a HUD card.
@Composable
internal fun AddressCard(
    address: UserAddressItem,
    onClick: () -> Unit,
    onEdit: () -> Unit,
) {
    MallHudCard(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
        shape = RoundedCornerShape(20.dp),
        elevation = 16.dp,
        glow = true,
        onClick = onClick,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(cutCornerShape(10.dp, 3.dp))
                    .background(GlassFillSoft)
                    .border(1.dp, Color(0x400A84FF), cutCornerShape(10.dp, 3.dp)),
                contentAlignment = Alignment.Center,
            ) { Text("址", color = SBCyan, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(address.name, color = SBText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                        lineHeight = 21.sp)
                    Spacer(Modifier.width(10.dp))
                    MonoText(address.tel, SBSub, 11f, FontWeight.Normal, letterSpacing = 0.5f)
                }
                Spacer(Modifier.height(6.dp))
                // Region and detail are concatenated directly, with no space or separator between
                // them.
                Text(address.address + address.addressDetail,
                    color = SBSub, fontSize = 13.sp, lineHeight = 19.sp)
            }
            // The default tag appears only for the default address and sits at the row's end,
            // after the weighted column.
            if (address.isDefaultAddress) {
                Spacer(Modifier.width(8.dp)); NeonPriceTag("默认", SBGold)
            }
        }
        Spacer(Modifier.height(12.dp)); MallDivider(); Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.weight(1f))
            MallTextPill("编辑", onClick = { onEdit() })
        }
    }
}

// Dialog for adding a new address (initial == null) or editing an existing one.
@Composable
private fun AddressFormDialog(
    initial: UserAddressItem?, onDismiss: () -> Unit,
    onSave: (String, String, String, String, Boolean) -> Unit
) {
    // Each field is seeded from initial once, when the dialog enters composition. remember has no
    // key, so a different initial passed while the dialog stays open would not reseed them.
    var name by remember { mutableStateOf(initial?.name ?: "") }
    var tel by remember { mutableStateOf(initial?.tel ?: "") }
    var region by remember { mutableStateOf(initial?.address ?: "") }
    var detail by remember { mutableStateOf(initial?.addressDetail ?: "") }
    // A new address starts marked as default, while an existing one keeps its own flag.
    var isDefault by remember { mutableStateOf(initial?.isDefaultAddress ?: true) }
    // Saving trims all four text fields and passes them in the order name, phone, region, detail,
    // then the default flag, which AddressScreen forwards in the same order to model.save. The
    // dialog does not close itself on save; that is left to the caller.
    SuchaDialog(
        onDismiss = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSave(name.trim(), tel.trim(), region.trim(), detail.trim(), isDefault) }) {
                Text("保存")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (initial == null) "新增收货地址" else "编辑收货地址",
                    color = SBText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.width(8.dp))
                MonoText(
                    "ADDR.EDIT",
                    SBCyan.copy(0.5f),
                    9.5f,
                    FontWeight.Medium,
                    letterSpacing = 1.2f
                )
            }
        },
        text = {
            Column {
                val f = 10.dp
                FormPill(name, "收货人姓名") { name = it }; Spacer(Modifier.height(f))
                FormPill(tel, "手机号") { tel = it }; Spacer(Modifier.height(f))
                FormPill(region, "所在地区（省市区）") { region = it }; Spacer(Modifier.height(f))
                FormPill(detail, "详细地址") { detail = it }
                Spacer(Modifier.height(14.dp))
                // The whole row, label included, toggles the default flag, and clipping to a pill
                // shape bounds the ripple.
                Row(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .clickable { isDefault = !isDefault },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioDot(isDefault); Spacer(Modifier.width(9.dp))
                    Text("设为默认地址", color = SBSub, fontSize = 14.sp)
                }
            }
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = Color(0xFFFFFFFF)
    )
}

/** 弹窗内圆角小表单项：占位文字 + 输入栏。 */
@Composable
internal fun FormPill(
    value: String,
    placeholder: String,
    onChange: (String) -> Unit,
) {
    // The same shape is given to clip and border, so the outline follows the cut corners.
    val shape = cutCornerShape(10.dp, 4.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(shape)
            .background(GlassField)
            .border(1.dp, Color(0x330A84FF), shape)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The placeholder sits under the text field in the same Box and is removed once value is
        // non-empty. BasicTextField draws no background, so the placeholder shows through while
        // the field is empty.
        if (value.isEmpty()) Text(placeholder, color = SBFaint, fontSize = 13.sp)
        // The field keeps no text of its own: onChange must write the new text back into value, or
        // typing has no visible effect.
        BasicTextField(
            value = value, onValueChange = onChange,
            singleLine = true,
            textStyle = TextStyle(color = SBText, fontSize = 14.sp),
            cursorBrush = SolidColor(SBCyan),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Confirms an order by showing the chosen address from MallDraft.addressFlow, the draft's goods,
 * pay type and price rows, then submitting through submitOrder. payType starts at "1" and changes
 * only through PaySelectPanel. busy disables the submit button while it is true.
 */
@Composable
fun CreateOrderScreen(onBack: () -> Unit, onPickAddress: () -> Unit, onOrderSuccess: (String) -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val selectedAddress by MallDraft.addressFlow.collectAsState()
    val payType = remember { mutableStateOf("1") }
    val busy = remember { mutableStateOf(false) }

    // 进入下单页即取"默认地址"（只拉一次）：已在地址簿里选过（MallDraft 非空）就保留用户选择，
    // 否则拉一次地址列表用默认地址预填，没默认就用第一条。
    val addressesLoaded = remember { mutableStateOf(false) }
    // Worked case: with addresses [A, B] where only B is default, B is chosen, and with neither
    // default, A is chosen. A null or empty list, a failed request or a failed unwrap all leave
    // the address unset without any message.
    LaunchedEffect(Unit) {
        // addressesLoaded is remembered, so this guard holds only while the screen stays in
        // composition. Leaving and returning runs the effect again.
        if (addressesLoaded.value) return@LaunchedEffect
        addressesLoaded.value = true
        // A choice already present in MallDraft, for example one set by AddressScreen in pick
        // mode, is kept, and no request is made.
        if (MallDraft.addressFlow.value != null) return@LaunchedEffect
        runCatching { Api.service.userAddressList() }
            .onSuccess { env ->
                runCatching { env.unwrap() }
                    .onSuccess { addrs ->
                        val pick = addrs?.firstOrNull { it.isDefaultAddress } ?: addrs?.firstOrNull()
                        if (pick != null) MallDraft.addressFlow.value = pick
                    }
            }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        MallBackdrop()
        Column(Modifier.fillMaxSize()) {
            MallHudTopBar(title = "确认订单", code = "CHECK.CONSOLE", onBack = onBack)
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)
            ) {
                MallEnter(0) {
                    // ── 收货地址 ──
                    MallShardPanel(
                        title = "收货地址", code = "ADDRESS.PROFILE",
                        modifier = Modifier.fillMaxWidth(),
                        pad = 14.dp
                    ) {
                        // Tapping the panel calls onPickAddress. The panel shows whatever
                        // MallDraft.addressFlow holds through selectedAddress, so any write to
                        // that flow updates it.
                        MallCtaRow(onClick = onPickAddress) {
                            val a = selectedAddress
                            if (a == null) Text("选择收货地址", color = SBFaint, fontSize = 13.sp)
                            else Column {
                                Text("${a.name}  ${a.tel}", color = SBText, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Spacer(Modifier.height(4.dp))
                                Text(a.address, color = SBMute, fontSize = 11.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                Text(a.addressDetail, color = SBMute, fontSize = 11.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }

                    // ── 订单商品 ──
                    MallOrderProductRows()

                    // The chosen pay type is stored in payType, which is handed to submitOrder as
                    // a state holder rather than as a value.
                    PaySelectPanel(onPayTypeChange = {payType.value = it})

                    InvoiceCouponPanel(onCouponPick = {})

                    PriceDetailRows()
                }
            }
            MallBottomBar {
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(4.dp).clip(CircleShape).background(SBCyan))
                        Spacer(Modifier.width(5.dp))
                        Text("实付", color = SBFaint, fontSize = 11.sp)
                    }
                    Spacer(Modifier.height(2.dp))
                    // The amount is read from MallDraft.total() on each recomposition and animated
                    // as a Float.
                    MallAnimatedPrice(MallDraft.total().toFloat(), fontSize = 22f, color = SBCyan)
                }
                // The click reads addressFlow.value directly rather than the collected
                // selectedAddress, so it sees the latest value; with no address it only shows a
                // toast. busy is set before launching, so from the next frame the button is
                // disabled and relabelled, and a second tap cannot start another submit. The
                // coroutine runs in the screen's scope, which is cancelled if the screen leaves
                // composition.
                MallNeonButton(
                    if (busy.value) "提交中…" else "提交订单",
                    modifier = Modifier.width(130.dp),
                    enabled = !busy.value, brush = BrandBrush,
                    onClick = {
                        val addr = MallDraft.addressFlow.value
                        if (addr == null) { toast(context, "请选择收货地址"); return@MallNeonButton }
                        busy.value = true
                        scope.launch { submitOrder(addr, context, onOrderSuccess, payType, busy)}
                    }
                )
            }
        }
    }
}

/** ---------------- 下单页 ---------------- */
@Composable
internal fun AmountRow(label: String, value: String) {
    // The label sits at the start and the value at the end, pushed apart by the weighted spacer.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = SBSub, fontSize = 14.sp)
        Spacer(Modifier.weight(1f))
        MonoText(value, color = SBText, size = 13f, weight = FontWeight.Medium, letterSpacing = 0.6f)
    }
}

@Composable
internal fun PayRow(
    label: String,
    badge: String,
    badgeColor: Color,
    selected: Boolean,
    available: Boolean,
    onClick: () -> Unit,
) {
    // available and selected are independent. An unavailable row ignores taps, dims its badge and
    // label and shows the not-open tag, yet still draws the selected look if selected is true.
    val shape = cutCornerShape(11.dp, cut = 4.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) SBCyan.copy(alpha = 0.10f) else GlassField)
            .border(1.dp, if (selected) SBCyan.copy(alpha = 0.5f) else Color(0x1F0A84FF), shape)
            .clickable(enabled = available, onClick = { onClick() })
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(30.dp)
                .clip(CircleShape)
                .background(badgeColor.copy(alpha = if (available) 1f else 0.35f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(badge, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Text(label, color = if (available) SBText else SBFaint, fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 19.5.sp)
        if (!available) {
            Spacer(Modifier.width(8.dp))
            NeonPriceTag("暂未开放", SBFaint)
        }
        Spacer(Modifier.weight(1f))
        RadioDot(selected)
    }
}

/**
 * Keeps tab index and status code apart: selectedTab stores the index for highlighting, and load
 * receives the status taken from orderTabs.
 */
@Composable
fun OrderListScreen(onBack: () -> Unit, onOrderClick: (String) -> Unit, initialTab: Int = 0) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val model: OrderListViewModel = viewModel()
    val orders by model.orders.collectAsState()
    // Clamps an out-of-range initialTab, so orderTabs[startTab] cannot go out of bounds. orderTabs
    // must not be empty, or coerceIn throws because the bounds would be 0 and -1.
    val startTab = initialTab.coerceIn(0, orderTabs.lastIndex)
    // remember keeps the user's tab across recompositions, so a later change to initialTab does
    // not reset it.
    var selectedTab by remember { mutableStateOf(startTab) }
    // Loads the initial tab once; later tab switches load from the click handler.
    LaunchedEffect(Unit) { model.load(orderTabs[startTab].second) }
    Box(Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(Modifier.fillMaxSize()) {
            MallHudTopBar("我的订单", "ORDER.CONSOLE", onBack)
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                orderTabs.forEachIndexed { index, (label, status) ->
                    val active = selectedTab == index
                    val shape = cutCornerShape(9.dp, 3.dp)
                    // The shadow is applied before clip so it draws outside the clipped shape,
                    // while background and border come after clip and are trimmed to it. Tapping a
                    // tab sets selectedTab and reloads with that tab's status, even when the tab
                    // is already active.
                    Box(
                        Modifier
                            .then(
                                if (active) Modifier.shadow(
                                    elevation = 10.dp,
                                    shape = shape,
                                    ambientColor = Color(0x4D0A84FF),
                                    spotColor = Color(0x260A84FF),
                                ) else Modifier
                            )
                            .clip(shape)
                            .background(if (active) SBCyan.copy(alpha = 0.14f) else GlassField)
                            .border(1.dp, if (active) SBCyan.copy(alpha = 0.55f) else Color(0x1F0A84FF), shape)
                            .clickable { selectedTab = index; model.load(status) }
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                    ) {
                        Text(label, color = if (active) SBCyan else SBSub, fontSize = 14.sp, fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal, lineHeight = 19.5.sp)
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // The empty placeholder shows whenever the current list is empty, whichever tab is
            // selected.
            if (orders.isEmpty()) {
                Box(Modifier.weight(1f)) {
                    MallEmpty("还没有订单", "下单后可以在这里查看进度", "static/tech/round/mine/daishouhuo.png")
                }
            } else {
                Box(Modifier.weight(1f)) {
                    MallEnter(0) {
                        LazyColumn(Modifier.fillMaxSize()) {
                            // Each order is an OrderCard (IndexedItemContent), whose buttons act
                            // through the view model; LazyColumn keys must be unique, so a blank
                            // orderSn falls back to the id.
                            val rows = IndexedItemContent(orders, onOrderClick, model, context)
                            items(
                                orders.size,
                                key = IndexedItemKey({ _, item -> (item as MallOrderItem).orderSn.ifBlank { item.id.toString() } }, orders),
                                contentType = IndexedItemContentType(orders),
                            ) { index -> rows.invoke(this, index) }
                            // The trailing spacer gives the last card room above the bottom edge
                            // of the list.
                            item { Spacer(Modifier.height(24.dp)) }
                        }
                    }
                }
            }
        }
    }
}

// Bordered, clickable order button; the primary variant uses the brand brush and white text.
@Composable
private fun OrderAction(label: String, primary: Boolean = false, onClick: () -> Unit) {
    val shape = cutCornerShape(8.dp, 3.dp)
    // clickable comes after clip, so the ripple keeps the cut-corner shape. padding comes after
    // clickable, so the padded area is part of the touch target.
    Box(Modifier.height(32.dp).clip(shape).background(if (primary) BrandBrush else GlassFieldBrush).border(1.dp, if (primary) Color(0x800A84FF) else Color(0x2E0A84FF), shape).clickable { onClick() }.padding(horizontal = 14.dp), contentAlignment = Alignment.Center) { Text(label, color = if (primary) Color.White else SBCyan, fontSize = 12.sp, fontWeight = if (primary) FontWeight.SemiBold else FontWeight.Medium, lineHeight = 17.sp) }
}

// State accessors used by the address and order screens.
internal fun addressScreenAddresses(addressState: State<List<UserAddressItem>>): List<UserAddressItem> {
   // Reading value registers a snapshot read, so a composable that calls this recomposes when the
   // list changes.
   return addressState.value
}

/**
 * Writing value makes every composable reading selectedAddress recompose with the new address.
 */
internal fun setAddressScreenSelected(selectedAddress: MutableState<UserAddressItem?>, it: UserAddressItem) {
   selectedAddress.value = it
   return Unit
}

private fun setAddressFormName(name: MutableState<String>, it: String) {
   name.value = it
   return Unit
}

private fun setAddressFormContact(contact: MutableState<String>, it: String) {
   contact.value = it
   return Unit
}

private fun setAddressFormPhone(phone: MutableState<String>, it: String) {
   phone.value = it
   return Unit
}

private fun setAddressFormDetail(detail: MutableState<String>, it: String) {
   detail.value = it
   return Unit
}

internal fun createOrderSelectedAddress(selectedAddress: State<UserAddressItem?>): UserAddressItem? {
   // Returns the current selection, which is null while no address is chosen.
   return selectedAddress.value
}

internal fun setCreateOrderPickupTime(pickupTime: MutableState<String?>, it: String) {
   pickupTime.value = it
   return Unit
}

private fun orderListOrders(orderState: State<List<MallOrderItem>>): List<MallOrderItem> {
   return orderState.value
}

private fun addressItemOf(state: MutableState<UserAddressItem?>) = state.value

private fun isAddressFlagSet(state: MutableState<Boolean>) = state.value

private fun setAddressFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun handleAddressSave(
    model: AddressViewModel,
    editState: MutableState<UserAddressItem?>,
    context: Context,
    showAddForm: MutableState<Boolean>,
    name: String,
    tel: String,
    location: String,
    addr: String,
    isDefault: Boolean
) {
    val editing = addressItemOf(editState)
    model.save(
        editing?.id,
        name,
        tel,
        location,
        addr,
        isDefault
    ) { msg ->
        toast(context, msg)
        // Close the form only once the save has succeeded
        if (msg == "保存成功") setAddressFlag(showAddForm, false)
    }
}

/** Glossy radio dot: flat glass when inactive, raised brand fill with a check when active. */
@Composable
private fun RadioDot(active: Boolean) {
    // Shadow elevation drops to zero when the dot is inactive. As with the order tabs, the shadow
    // is applied before clip so it stays visible outside the circle.
    Box(
        modifier = Modifier
            .size(22.dp)
            .shadow(
                elevation = if (active) 10.dp else 0.dp,
                shape = CircleShape,
                ambientColor = Color(0x730A84FF),
                spotColor = Color(0x400A84FF),
            )
            .clip(CircleShape)
            .background(if (active) BrandBrush else GlassFieldBrush)
            .border(1.dp, if (active) Color(0x990A84FF) else GlassStroke, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (active) {
            Text("✓", color = Color(0xFFFFFFFF), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Any code without its own case, including the 8 used by the first order tab, gets the default
 * label.
 */
private fun orderStatusText(s: Int): String = when (s) {
    0 -> "待支付"
    1 -> "待发货"
    2 -> "待收货"
    3 -> "已完成"
    9 -> "已取消"
    else -> "处理中"
}

/**
 * Status 3 has no colour of its own. For example, an order with status 3 shows the finished label
 * from orderStatusText but takes SBSub from the else branch, the same colour as unknown codes.
 */
private fun orderStatusColor(s: Int): Color = when (s) {
    0 -> SBOrange; 1 -> SBBlue; 2 -> SBGreen; 9 -> SBFaint; else -> SBSub
}

// Order card: the order's number, status, goods rows, totals and the action buttons for its status.
@Composable
internal fun OrderCard(
    item: MallOrderItem,
    onOpenDetail: () -> Unit,
    onCancel: () -> Unit,
    onRefund: () -> Unit,
    onConfirm: () -> Unit,
    onPay: () -> Unit,
) {
    // Each callback is wired to at most one button, and which buttons appear depends on
    // orderStatus, so callbacks for other statuses are never called from this card.
    val statusColor = orderStatusColor(item.orderStatus)
    MallHudCard(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
        shape = RoundedCornerShape(20.dp),
        elevation = 16.dp,
        innerGlow = true,
        onClick = onOpenDetail,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            MonoText(
                text = "NO." + item.orderSn,
                color = SBFaint,
                size = 9f,
                weight = FontWeight.Normal,
                letterSpacing = 0.5f,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            NeonPriceTag(text = orderStatusText(item.orderStatus), color = statusColor)
        }
        // The timestamp line and its spacer appear only when createTime is not blank.
        if (item.createTime.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            MonoText(
                text = item.createTime,
                color = SBFaint,
                size = 9f,
                weight = FontWeight.Normal,
                letterSpacing = 0.5f,
            )
        }
        Spacer(Modifier.height(12.dp))
        // At most three goods rows are shown on the card
        item.goodsList.take(3).forEachIndexed { i, goods ->
            if (i > 0) Spacer(Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                MallThumb(url = goods.goodsPic, size = 60.dp)
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = goods.goodsName,
                        color = SBText,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The SKU line and its spacer appear only when skuName is not blank.
                    if (goods.skuName.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(text = goods.skuName, color = SBFaint, fontSize = 11.5.sp, maxLines = 1)
                    }
                }
                Text(text = "×" + goods.quantity, color = SBFaint, fontSize = 11.sp)
            }
        }
        Spacer(Modifier.height(12.dp))
        MallDivider()
        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Bottom) {
                // The count and price come from the order's own fields, not from the rows above.
                // An order with five goods shows only three rows but still reports its
                // totalQuantity and totalPrice.
                Text(text = "共" + item.totalQuantity + "件", color = SBFaint, fontSize = 12.5.sp)
                Spacer(Modifier.width(8.dp))
                MallPrice(value = item.totalPrice, fontSize = 18f, color = SBCyan)
            }
            // Status 0 gets cancel and pay buttons, 1 gets refund, and 2 gets confirm. Any other
            // code gets a detail button that calls onOpenDetail, the same as tapping the card.
            when (item.orderStatus) {
                0 -> {
                    OrderAction(label = "取消订单", onClick = onCancel)
                    Spacer(Modifier.width(8.dp))
                    OrderAction(label = "去支付", primary = true, onClick = onPay)
                }
                1 -> OrderAction(label = "申请退款", onClick = onRefund)
                2 -> OrderAction(label = "确认收货", primary = true, onClick = onConfirm)
                else -> OrderAction(label = "查看详情", primary = true, onClick = onOpenDetail)
            }
        }
    }
}
