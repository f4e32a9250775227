/*
 * Callback that passes the captured order's orderSn to onOpenDetail each time it is invoked.
 */
package com.caldavia.sucha.ui.mall

import com.caldavia.sucha.core.net.MallOrderItem

/** 订单列表“查看详情”入口。 */
internal class OpenOrderDetail(
    private val onOpenDetail: (String) -> Unit,
    private val order: MallOrderItem,
) : () -> Unit {
    override fun invoke() = onOpenDetail(order.orderSn)
}
