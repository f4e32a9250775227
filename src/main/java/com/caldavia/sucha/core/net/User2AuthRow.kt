/*
 * Holds one authorization request record for kotlinx.serialization, with state and request type
 * kept as strings and every field defaulted. The stateInt and requestTypeInt getters parse those
 * strings, falling back to pending and 1 when parsing fails.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * 授权请求记录。
 */
@Serializable
data class User2AuthRow(
    val id: Long = 0,
    /** 请求人 */
    val requester: String = "",
    val mobile: String = "",
    val requestType: String = "1",
    /** 0=待确认, 1=已授权, 2=已拒绝 */
    val state: String = "0",
    val authPlatform: String = "",
    val authTime: String = "",
    val authEndTime: String = "",
    val createTime: String = "",
    val latitude: String = "",
    val longitude: String = "",
) {
    /** 按授权状态语义消费 [User2AuthRow] 时使用的安全状态值。 */
    val stateInt: Int
        get() = state.toIntOrNull() ?: STATE_PENDING

    /** 按授权类型语义消费 [User2AuthRow] 时使用的安全类型值，无法解析时为 1。 */
    val requestTypeInt: Int
        get() = requestType.toIntOrNull() ?: 1

    /**
     * These codes are meant to be compared with stateInt; a state of "abc" parses to null and
     * reads as STATE_PENDING.
     */
    companion object {
        const val STATE_PENDING = 0
        const val STATE_AUTHORIZED = 1
        const val STATE_REFUSED = 2
    }
}
