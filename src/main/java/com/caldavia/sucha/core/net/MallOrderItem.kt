/*
 * Describes one mall order for kotlinx.serialization; every field has a default, so keys absent
 * from the input decode to zero, empty text or no goods.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MallOrderItem(
    val id: Long = 0L,
    val orderSn: String = "",
    val orderStatus: Int = 0,
    val totalQuantity: Int = 0,
    val totalPrice: String = "",
    val createTime: String = "",
    val goodsList: List<MallOrderGoods> = emptyList(),
    val address: String = "",
    val recipientName: String = "",
    val recipientPhone: String = "",
)
