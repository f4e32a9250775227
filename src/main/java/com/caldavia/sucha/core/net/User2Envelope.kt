package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 用户相关接口的统一响应信封，成功码为 200。 */
@Serializable
data class User2Envelope<T>(
    val code: Int = 0,
    val msg: String = "",
    val data: T? = null,
)
