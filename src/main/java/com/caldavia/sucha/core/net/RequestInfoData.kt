/*
 * Serializable query result in which every field has a default, so missing JSON keys still decode.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 请求信息查询返回 */
@Serializable
data class RequestInfoData(
    val requestId: String = "",
    val latitude: String = "",
    val longitude: String = "",
    val state: Int = 0,
    val type: String = "",
    // 授权开始时间（可能为空）
    val authTime: String = "",
    // 授权结束时间（可能为空）
    val authEndTime: String = "",
) {
    // 坐标的数值形式，无法解析时为 null
    val latValue: Double? get() = latitude.toDoubleOrNull()
    /**
     * Like latValue, this is parsed again on every access, and non-numeric longitude text yields
     * null.
     */
    val lonValue: Double? get() = longitude.toDoubleOrNull()
}
