package com.caldavia.sucha.core.im

import kotlinx.serialization.Serializable

/**
 * IM 服务统一响应包装：{ "code": ..., "msg": "...", "data": ... }
 */
@Serializable
data class ImEnvelope<T>(
    val code: Int = 0,
    val msg: String = "",
    val data: T? = null,
)
