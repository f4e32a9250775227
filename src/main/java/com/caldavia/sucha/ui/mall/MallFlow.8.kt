package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.net.MallOrderItem
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.tech.cutCornerShape

@Composable
fun OrderListScreen(onBack: () -> Unit, onOpenDetail: (String) -> Unit, startTab: Int = 0) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val model: OrderListViewModel = viewModel()
    val orders by model.orders.collectAsState()
    // Clamps an out-of-range startTab, so orderTabs[initialTab] cannot go out of bounds. orderTabs
    // must not be empty, or coerceIn throws because the bounds would be 0 and -1.
    val initialTab = startTab.coerceIn(0, orderTabs.lastIndex)
    // remember keeps the user's tab across recompositions, so a later change to startTab does not
    // reset it.
    var selectedTab by remember { mutableStateOf(initialTab) }
    // Loads the initial tab once; later tab switches load from the click handler.
    LaunchedEffect(Unit) { model.load(orderTabs[initialTab].second) }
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
            // weight(1f) makes both the empty state and the list fill the height left below the
            // tabs.
            if (orders.isEmpty()) {
                Box(Modifier.weight(1f)) {
                    MallEmpty("还没有订单", "下单后可以在这里查看进度", "static/tech/round/mine/daishouhuo.png")
                }
            } else {
                Box(Modifier.weight(1f)) {
                    MallEnter(0) {
                        LazyColumn(Modifier.fillMaxSize()) {
                            // LazyColumn keys must be unique. A blank orderSn falls back to the
                            // id, so an order with id 42 and no orderSn gets the key "42".
                            itemsIndexed(orders, key = { _, item -> item.orderSn.ifBlank { item.id.toString() } }) { index, order ->
                                Column {
                                    Column(Modifier.padding(horizontal = 18.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                        // At most three line items per order are shown here.
                                        MallEnter(index + 1) { order.items.take(3).forEach { HudItemRow(it) } }
                                        MallEnter(index + 2) { MallPriceBlock("订单合计", mallMoney(order.total)) }
                                        MallEnter(index + 3) { OrderActions(order, onOpenDetail, model, context) }
                                    }
                                    // The divider goes only between orders, never after the last
                                    // one.
                                    if (index != orders.lastIndex) HudDivider()
                                }
                            }
                            item { Spacer(Modifier.height(24.dp)) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Picks actions by order.status: 0 offers cancel and pay, 3 offers confirm receipt, and every
 * other status opens the detail view by orderSn.
 */
@Composable
private fun OrderActions(order: MallOrderItem, onOpenDetail: (String) -> Unit, model: OrderListViewModel, context: android.content.Context) {
    when (order.status) {
        0 -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MallButton("取消订单", modifier = Modifier.weight(1f), primary = false) { model.cancel(order) }
            MallButton("立即支付", modifier = Modifier.weight(1f), loading = model.submitting) {
                // The pay callback may pass null. An activity is started only when an intent
                // arrives.
                model.pay(order) { intent ->
                    intent?.let { context.startActivity(it) }
                }
            }
        }
        3 -> MallButton("确认收货", enabled = !model.submitting) { model.receive(order) }
        else -> MallButton("查看详情") { onOpenDetail(order.orderSn) }
    }
}
