package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * 网关统一包裹。成功码为 200。
 */
@Serializable
data class ApiEnvelope<T>(
    val code: Int = 0,
    val msg: String = "",
    val data: T? = null,
)
