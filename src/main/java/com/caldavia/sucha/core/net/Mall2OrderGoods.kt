/*
 * Holds one goods line of an order as a kotlinx.serialization data class.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Any field missing from the decoded input takes its default, so a missing quantity becomes 1.
 */
@Serializable
data class Mall2OrderGoods(
    val goodsId: Long = 0,
    val goodsName: String = "",
    val goodsPic: String = "",
    val skuName: String = "",
    val quantity: Int = 1,
    val price: String = "",
    val totalAmount: String = ""
)
