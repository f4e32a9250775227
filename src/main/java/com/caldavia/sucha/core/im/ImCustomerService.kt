/*
 * Holds one support agent's serializable profile and derives a display name and online flag from
 * its string fields.
 */
package com.caldavia.sucha.core.im

import kotlinx.serialization.Serializable

/**
 * 在线客服。
 */
@Serializable
data class ImCustomerService(
    val userId: Long = 0,
    val userName: String = "",
    val nickName: String = "",
    val avatar: String = "",
    /** "1" 在线 "0" 离线。 */
    val online: String = "0",
    val phonenumber: String = "",
    val sex: String = "0",
) {
    /**
     * A blank nickName falls back to userName, then to a fixed label, so the result is never
     * blank.
     */
    val displayName: String get() = nickName.ifBlank { userName }.ifBlank { "在线客服" }
    /**
     * Only the exact string "1" counts as online; any other value, including the default "0", is
     * offline.
     */
    val isOnline: Boolean get() = online == "1"
}
