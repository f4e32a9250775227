package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 绑定手机号请求体 */
@Serializable
data class User2BindPhoneBody(
    val phone: String,
    val code: String,
    val platForm: String = "android",
)
