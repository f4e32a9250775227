package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 订单明细中的一行货品。 */
@Serializable
data class MallOrderGoods(
    val goodsId: Long = 0,
    val goodsPic: String = "",
    val goodsName: String = "",
    val skuName: String = "",
    val quantity: Int = 1,
    val price: String = "",
    val marketingPrice: String = "",
)
