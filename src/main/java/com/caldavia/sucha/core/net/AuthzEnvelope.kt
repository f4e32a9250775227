package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * 命令授权 HTTP 接口的业务信封。
 */
@Serializable
data class AuthzEnvelope<T>(
    val code: Int = 0,
    val msg: String = "",
    val data: T? = null,
)
