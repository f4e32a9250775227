package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * 车牌号及客户端平台标识。
 */
@Serializable
data class PlateValueBody(
    val plateNumber: String,
    val platForm: String = "android",
)
