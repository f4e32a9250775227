/*
 * Renders the action buttons for one mall order, picked by its numeric status. Status 0 shows
 * cancel and pay side by side, status 3 shows confirm-receipt, and every other status shows a
 * details button. Taps go to OrderListViewModel. Pay reports back an optional intent, which is
 * launched with the supplied context.
 */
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

/**
 * Context comes in as a parameter. It is used only to start the intent that pay hands back.
 */
@Composable
private fun OrderActions(order: MallOrderItem, onOpenDetail: (String) -> Unit, model: OrderListViewModel, context: android.content.Context) {
    // Any status other than 0 or 3, including unknown values, falls through to the details button,
    // which passes orderSn to the caller.
    when (order.status) {
        // Both buttons take weight(1f), so they split the row's width equally with 8dp between
        // them.
        0 -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MallButton("取消订单", modifier = Modifier.weight(1f), primary = false) { model.cancel(order) }
            // Only the pay button shows loading while model.submitting is true.
            MallButton("立即支付", modifier = Modifier.weight(1f), loading = model.submitting) {
                // A null intent starts nothing.
                model.pay(order) { intent ->
                    intent?.let { context.startActivity(it) }
                }
            }
        }
        // This button is disabled, not shown as loading, while model.submitting is true.
        3 -> MallButton("确认收货", enabled = !model.submitting) { model.receive(order) }
        else -> MallButton("查看详情") { onOpenDetail(order.orderSn) }
    }
}
