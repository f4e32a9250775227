/*
 * Serializable user record whose fields default when absent, with a derived display name and an
 * online flag.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class Mall2CustomerService(
    val userId: Long = 0,
    val userName: String = "",
    val nickName: String = "",
    val phonenumber: String = "",
    val avatar: String = "",
    val online: String = "0",
) {
    /**
     * A blank nickName falls back to userName, then to a fixed label.
     */
    val displayName: String
        get() = nickName.ifBlank { userName }.ifBlank { "在线客服" }

    val isOnline: Boolean
        get() = online == "1"
}
