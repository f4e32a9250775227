/*
 * Renders the shopping cart. CartScreen reads the item list and loading flag from a CartViewModel,
 * starts one load, then shows a loading view, an empty view, or a list of CartItemCard rows above
 * CartBottomBar. Selection, quantity changes, select-all and deletion all go to the view model,
 * and its messages come back as toasts. The screen keeps only an edit-mode flag. That flag
 * switches every card and the bottom bar between quantity steppers with checkout and a read-only
 * count with a delete action.
 */
package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.net.CartItem
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.GlassFillSoft
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.tech.cutCornerShape

/** 购物车页（tech 游戏风） */
@Composable
fun CartScreen(
    onBack: () -> Unit,
    onOpenLogin: () -> Unit,
    onGoGoods: () -> Unit,
    onCheckout: (List<CartItem>) -> Unit,
) {
    StatusBarAppearance(true)
    val ctx = LocalContext.current
    // viewModel() returns the instance scoped to the current owner, so cart state is not recreated
    // on each recomposition.
    val vm: CartViewModel = viewModel()
    val items by vm.items.collectAsState()
    val loading by vm.loading.collectAsState()
    // Edit mode is local UI state held by remember. It survives recomposition but not this
    // composable leaving composition.
    val editMode = remember { mutableStateOf(false) }

    // Keyed on Unit, so the load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    Box(Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(Modifier.fillMaxSize()) {
            MallHudTopBar(
                "购物车", "CART.SYS",
                onBack = onBack,
                trailing = if (items.isNotEmpty()) {
                    {
                        // The edit toggle is only offered while the cart has items. Tapping it
                        // flips editMode, which recomposes the cards and the bottom bar.
                        MallTextPill(
                            text = if (editMode.value) "完成" else "编辑",
                            active = editMode.value,
                            onClick = { editMode.value = !editMode.value },
                        )
                    }
                } else null,
            )

            when {
                // The spinner appears only when there is nothing to show yet. A reload with items
                // already present keeps the list visible instead.
                loading && items.isEmpty() -> Box(Modifier.weight(1f)) { MallLoading("数据同步中…") }
                // Reached only when the cart is empty and not loading, because the branch above
                // catches the loading case.
                items.isEmpty() -> Box(Modifier.weight(1f)) {
                    MallEmpty(
                        "购物车还是空的", "去商城挑几件好物吧",
                        icon = "static/tech/tab/shangcheng.png",
                        actionText = "去商城看看", onAction = onGoGoods,
                    )
                }
                else -> {
                    // weight(1f) gives the list all remaining height, which keeps the bottom bar
                    // pinned at the bottom of the column.
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        MallEnter(0) {
                            LazyColumn(Modifier.fillMaxSize()) {
                                items(items) { item ->
                                    CartItemCard(
                                        item = item,
                                        selected = vm.isSelected(item),
                                        editMode = editMode.value,
                                        onToggle = { vm.toggleSelect(item) },
                                        onChangeQuantity = { delta ->
                                            vm.changeQuantity(item, delta) { msg -> toast(ctx, msg) }
                                        },
                                    )
                                }
                            }
                        }
                    }
                    // 底栏：全选 | 合计 | 结算
                    val totalPrice = vm.totalPrice()
                    // Both the total and the count are computed by the view model each time this
                    // branch recomposes, so they follow the current selection.
                    val selectedCount = vm.selectedCount()
                    // On checkout, items are filtered in list order, so the caller gets the
                    // selected items in cart order. An empty selection shows a toast and does not
                    // call onCheckout.
                    CartBottomBar(
                        allSelected = vm.allSelected,
                        editMode = editMode.value,
                        totalPrice = totalPrice,
                        selectedCount = selectedCount,
                        onToggleAll = vm::toggleSelectAll,
                        onCheckout = {
                            val sel = items.filter { vm.isSelected(it) }
                            if (sel.isEmpty()) toast(ctx, "请选择商品") else onCheckout(sel)
                        },
                        onDelete = {
                            vm.deleteSelected { msg -> toast(ctx, msg) }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun CartBottomBar(
    allSelected: Boolean,
    editMode: Boolean,
    totalPrice: String,
    selectedCount: Int,
    onToggleAll: () -> Unit,
    onCheckout: () -> Unit,
    onDelete: () -> Unit,
) {
    MallBottomBar {
        GlassCheck(allSelected, onToggleAll)
        Spacer(Modifier.width(8.dp))
        Text("全选", color = SBSub, fontSize = 14.sp)
        Spacer(Modifier.weight(1f))
        // Outside edit mode the bar shows the total and checkout. In edit mode it shows only the
        // delete button.
        if (!editMode) {
            Column(horizontalAlignment = Alignment.End) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(4.dp).clip(CircleShape).background(SBCyan))
                    Spacer(Modifier.width(5.dp))
                    Text("合计", color = SBFaint, fontSize = 11.sp)
                }
                Spacer(Modifier.height(2.dp))
                // The total arrives as a String. Text that doesn't parse as a number falls back to
                // 0, so "" animates to 0f.
                MallAnimatedPrice(totalPrice.toFloatOrNull() ?: 0f, fontSize = 21f, color = SBCyan)
            }
            Spacer(Modifier.width(14.dp))
            // The label embeds the selected count, so 3 selected items read "结算(3)".
            MallNeonButton("结算($selectedCount)", modifier = Modifier.width(118.dp), onClick = onCheckout)
        } else {
            MallOutlineButton("删除选中", modifier = Modifier.width(118.dp), color = SBRed, onClick = onDelete)
        }
    }
}

/**
 * The card holds no state of its own. Selection and edit mode come in as parameters, and taps go
 * out through onToggle and onChangeQuantity with a delta of -1 or +1.
 */
@Composable
internal fun CartItemCard(
    item: CartItem,
    selected: Boolean,
    editMode: Boolean,
    onToggle: () -> Unit,
    onChangeQuantity: (Int) -> Unit,
) {
    MallHudCard(
        Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
        shape = RoundedCornerShape(18.dp),
        notch = 14.dp,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            GlassCheck(selected, onToggle)
            Spacer(Modifier.width(12.dp))
            MallThumb(item.pic, 84.dp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    item.goodsName, color = SBText, fontSize = 14.sp,
                    lineHeight = 20.sp, maxLines = 2,
                )
                // The spacer sits inside the condition so a blank SKU leaves no gap above the
                // price row.
                if (item.skuName.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    MallTag(item.skuName, color = SBSub)
                }
                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    MallPrice(item.price, color = SBCyan, fontSize = 18f)
                    // The struck-through price appears only when it is non-blank and not textually
                    // equal to the current price.
                    if (item.marketingPrice.isNotBlank() && item.marketingPrice != item.price) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            "¥${item.marketingPrice}",
                            color = SBFaint, fontSize = 11.sp,
                            textDecoration = TextDecoration.LineThrough,
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.weight(1f))
                    // In edit mode the stepper becomes a read-only count, so quantities can't be
                    // changed while choosing items to delete.
                    if (!editMode) {
                        // Sends -1 whatever the current count is. Any lower bound is left to the
                        // changeQuantity handler.
                        QtyStepperButton("−") { onChangeQuantity(-1) }
                        Box(Modifier.width(34.dp), contentAlignment = Alignment.Center) {
                            MonoText("${item.count}", SBText, 13f, FontWeight.Bold, letterSpacing = 0.4f)
                        }
                        QtyStepperButton("＋") { onChangeQuantity(1) }
                    } else {
                        Text("× ${item.count}", color = SBRed, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun QtyStepperButton(label: String, onClick: () -> Unit) {
    // One shape is used for both clip and border, so the outline follows the clipped cut corners.
    val shape = cutCornerShape(8.dp, 3.dp)
    Box(
        Modifier.size(28.dp).clip(shape).background(GlassFillSoft)
            .border(1.dp, Color(0x400A84FF), shape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = SBCyan, fontSize = 15.sp) }
}

/** 透明名片风圆角选择圆 */
@Composable
private fun GlassCheck(checked: Boolean, onClick: () -> Unit) {
    // Fixed diameter shared by the shadow, clip and border below.
    val s = 23.dp
    Box(
        Modifier
            .size(s)
            .shadow(
                if (checked) 10.dp else 0.dp, CircleShape,
                ambientColor = Color(0x730A84FF), spotColor = Color(0x590A84FF),
            )
            .clip(CircleShape)
            .background(if (checked) BrandBrush else GlassFieldBrush)
            .border(1.dp, if (checked) Color(0x990A84FF) else GlassStroke, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The checkmark is drawn only when checked. The unchecked circle stays empty but is still
        // clickable.
        if (checked) Text("✓", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
