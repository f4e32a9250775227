package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

// 发送验证码请求体
@Serializable
data class User2SendCodeBody(
    val phone: String,
    val type: String = "register",
    val platForm: String = "android",
)
