/*
 * Renders one order row of a lazy list. The item at index i is treated as a MallOrderItem, shown
 * inside MallCardEnter with that index, and handed to OrderCard with five callbacks. Each callback
 * object is remembered against exactly the values it captures, so recomposition keeps the same
 * instances until the order, view model, context or detail callback changes.
 */
package com.caldavia.sucha.ui.mall

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.caldavia.sucha.core.net.MallOrderItem

/** 带入场动画的订单列表项；卡片上的各回调按订单缓存 */
class IndexedItemContent(
    val items: List<Any?>,
    val onOpenDetail: (String) -> Unit,
    val vm: OrderListViewModel,
    val context: Context,
) {

    @Composable
    fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // Throws if i is out of range or the item is not a MallOrderItem.
        val order = items[i] as MallOrderItem
        MallCardEnter(i) {
            val onDetail = remember(onOpenDetail, order) {
                OpenOrderDetail(
                    onOpenDetail,
                    order,
                )
            }

            val onCancel = remember(vm, order, context) {
                CancelOrderAction(
                    vm,
                    order,
                    context,
                )
            }

            val onRefund = remember(vm, order, context) {
                RefundOrderAction(
                    vm,
                    order,
                    context,
                )
            }

            val onConfirm = remember(vm, order, context) {
                ConfirmOrderAction(
                    vm,
                    order,
                    context,
                )
            }

            // Uses the same onOpenDetail as onDetail but wraps it in a separate pay action.
            val onPay = remember(onOpenDetail, order) {
                OpenOrderDetailToPay(
                    onOpenDetail,
                    order,
                )
            }

            OrderCard(
                order,
                onDetail,
                onCancel,
                onRefund,
                onConfirm,
                onPay,
            )
        }
    }
}
