/*
 * Renders the order-information section into a caller's Column. It shows the order number with a
 * copy action and the creation time, then optional payment time, payment method and buyer message,
 * and finally a status tag. Blank or null fields either fall back (the order number to
 * fallbackOrderSn, the creation time to a dash) or drop their row and spacer entirely. Tapping the
 * order number calls the companion's copyOrderNumber, which copies the same value that is
 * displayed.
 */
package com.caldavia.sucha.ui.mall2

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.core.net.Mall2OrderDetail
import com.caldavia.sucha.ui.mall.NeonPriceTag
import com.caldavia.sucha.ui.mall.SBFaint

internal class OrderInfoSectionContent(
    private val order: Mall2OrderDetail,
    private val context: Context,
    private val fallbackOrderSn: String,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val orderSn = order.orderSn
        // A blank order number, for example "" or "   ", is replaced by the number the caller
        // supplied.
        val shownOrderSn = if (orderSn.isBlank()) fallbackOrderSn else orderSn
        // The click lambda is remembered per context, order and fallback, so recomposition reuses
        // it until one of these changes.
        val onCopy = remember(context, order, fallbackOrderSn) {
            { copyOrderNumber(context, order, fallbackOrderSn) }
        }
        OrderInfoRow("订单编号", shownOrderSn, true, onClick = onCopy)
        Spacer(Modifier.height(9.dp))
        val createTime = order.createTime
        OrderInfoRow("创建时间", if (createTime.isBlank()) "—" else createTime)
        // Nullable fields become empty strings so that a single isBlank check hides the row for
        // both null and whitespace-only values.
        val payTime = order.payTime ?: ""
        if (!payTime.isBlank()) {
            Spacer(Modifier.height(9.dp))
            OrderInfoRow("支付时间", payTime)
        }
        if (!order.payTypeText.isBlank()) {
            Spacer(Modifier.height(9.dp))
            OrderInfoRow("付款方式", order.payTypeText)
        }
        val message = order.message ?: ""
        if (!message.isBlank()) {
            Spacer(Modifier.height(9.dp))
            OrderInfoRow("买家留言", message)
        }
        Spacer(Modifier.height(9.dp))
        // The label and the tag both come from orderStatus, through mall2StatusText and
        // mall2StatusColor.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("订单状态", color = SBFaint, fontSize = 12.5.sp)
            Spacer(Modifier.weight(1f))
            NeonPriceTag(mall2StatusText(order.orderStatus), mall2StatusColor(order.orderStatus))
        }
    }

    companion object {
        /**
         * This repeats the blank check from invoke so the copied text always matches the order
         * number on screen.
         */
        private fun copyOrderNumber(context: Context, order: Mall2OrderDetail, fallbackOrderSn: String) {
            val orderSn = order.orderSn
            copyToClipboard(context, if (!orderSn.isBlank()) orderSn else fallbackOrderSn)
        }
    }
}
