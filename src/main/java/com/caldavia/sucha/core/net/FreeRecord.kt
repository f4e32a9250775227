package com.caldavia.sucha.core.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 免费查询历史记录 */
@Serializable
data class FreeRecord(
    val phone: String = "",
    val area: String = "",
    val areaCode: String = "",
    val postCode: String = "",
    val operator: String = "",
    val esTime: String = "",
    @SerialName("msg_color") val msgColor: String = "",
    val createTime: String = "",
    @SerialName("create_time") val createTimeUnderscore: String = "",
) {
    /** createTime 为空时用 create_time */
    val queryTime: String get() = if (createTime.isBlank()) createTimeUnderscore else createTime
}
