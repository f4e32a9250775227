package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 授权请求体 */
@Serializable
data class User2AuthBody(
    val requestId     : Long,
    val authCode      : Int,
    val authTimeDay   : Int? = null,       // 时长天数
    val latitude      : Double? = null,    // 纬度
    val longitude     : Double? = null,    // 经度
    val platForm      : String = "android"
)
