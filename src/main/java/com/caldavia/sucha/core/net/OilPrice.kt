package com.caldavia.sucha.core.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 油价信息模型
 */
@Serializable
data class OilPrice(
    val id: Long = 0,
    val province: String = "",
    @SerialName("update_date") val updateDate: String = "",
    @SerialName("oil_92") val oil92: String = "",
    @SerialName("oil_92_rate") val oil92Rate: String = "",
    @SerialName("oil_95") val oil95: String = "",
    @SerialName("oil_95_rate") val oil95Rate: String = "",
    @SerialName("oil_98") val oil98: String = "",
    @SerialName("oil_98_rate") val oil98Rate: String = "",
)
