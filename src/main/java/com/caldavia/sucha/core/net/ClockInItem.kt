package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * ClockInPage 的 rows 元素。字段名是 camelCase。
 */
@Serializable
data class ClockInItem(
    val id: Long = 0,
    val img: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val address: String = "",
    val phoneName: String = "",
    val weather: String = "",
    val createTime: String = ""
)
