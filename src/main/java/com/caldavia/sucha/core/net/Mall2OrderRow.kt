/*
 * One order with its goods, decoded by kotlinx serialization.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode as zero, empty text or an empty list.
 */
@Serializable
data class Mall2OrderRow(
    val id: Long = 0,
    val orderSn: String = "",
    val orderStatus: Int = 0,
    val createTime: String = "",
    val totalPrice: String = "",
    val realPrice: String = "",
    val totalQuantity: Int = 0,
    val goodsList: List<Mall2OrderGoods> = emptyList(),
)
