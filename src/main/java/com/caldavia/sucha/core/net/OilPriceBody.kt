package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * 请求体
 */
@Serializable
data class OilPriceBody(
    val province: String,
    val platForm: String = "android",
)
