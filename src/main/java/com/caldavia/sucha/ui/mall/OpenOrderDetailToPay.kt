/*
 * Behaves like OpenOrderDetail: invoking it passes this order's orderSn to onOpenDetail, with no
 * pay-specific step.
 */
package com.caldavia.sucha.ui.mall

import com.caldavia.sucha.core.net.MallOrderItem

internal class OpenOrderDetailToPay(
    private val onOpenDetail: (String) -> Unit,
    private val order: MallOrderItem,
) : () -> Unit {
    override fun invoke() = onOpenDetail(order.orderSn)
}
