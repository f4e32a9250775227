package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.MallOrderItem
import com.caldavia.sucha.ui.tech.MonoText

// Order card: the order's number, status, goods rows, totals and the action buttons for its status.
@Composable
private fun OrderCard(
    item: MallOrderItem,
    onOpenDetail: () -> Unit,
    onCancel: () -> Unit,
    onRefund: () -> Unit,
    onConfirm: () -> Unit,
    onPay: () -> Unit,
) {
    val statusColor = orderStatusColor(item.orderStatus)
    MallHudCard(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
        shape = RoundedCornerShape(20.dp),
        elevation = 16.dp,
        innerGlow = true,
        onClick = onOpenDetail,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the order number take the leftover width, which keeps the status tag
            // pinned to the right edge.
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
        // The time line and its spacer are skipped together when the time is blank, so no empty
        // gap is left.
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
                // Weight 1 keeps the quantity at the right. Long names are cut to one line with an
                // ellipsis.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = goods.goodsName,
                        color = SBText,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The spec line and its spacer are skipped together when the spec is blank.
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
            // Weight 1 gives the totals the leftover width so the action buttons keep their size
            // at the right.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Bottom) {
                // The count comes from the order's totalQuantity rather than from the rows above,
                // so it can exceed what the card shows once an order has more than three goods.
                Text(text = "共" + item.totalQuantity + "件", color = SBFaint, fontSize = 12.5.sp)
                Spacer(Modifier.width(8.dp))
                MallPrice(value = item.totalPrice, fontSize = 18f, color = SBCyan)
            }
            // Status 0 shows cancel and pay, 1 shows refund, 2 shows confirm receipt. Any other
            // status falls back to a view-details button that fires the same callback as tapping
            // the card.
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
