package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 创建商城订单：type 为 "cart"（购物车结算）或 "direct"（立即购买）。 */
@Serializable
data class MallCreateBody(
    val type: String,
    val addressId: Long,
    val payType: String,
    val items: List<MallCreateItem>,
    val platForm: String = "android",
)
