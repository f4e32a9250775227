package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

// 删除购物车行的请求体。
@Serializable
data class CartDeleteBody(val ids: List<Long>)
