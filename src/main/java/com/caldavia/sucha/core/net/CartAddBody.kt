package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

// 加购请求体；字段名用驼峰（idGoods、idSku），kotlinx 按 Kotlin 属性名直出。
@Serializable
data class CartAddBody(val count: Int, val idGoods: Long, val idSku: Long, val uid: Long)
