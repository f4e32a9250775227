/*
 * Serializable user profile with string-coded fields, plus getters that derive numeric flags, a
 * fallback name, an https avatar URL and a masked phone number.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * 用户信息。
 */
@Serializable
data class User2UserInfo(
    val userId: Long = 0,
    val userName: String = "",
    val nickName: String = "",
    val phoneNumber: String = "",
    val avatar: String = "",
    val sex: String = "0",
    val isVip: String = "0",
    val endTimeD: String = "",
    val unreadMessages: String = "",
    val userTypes: String = "",
    val fromPlat: String = "",
    val bio: String = "",
    val email: String = "",
) {
    /**
     * Non-numeric or empty codes read as 0.
     */
    val sexInt: Int get() = sex.toIntOrNull() ?: 0
    val isVipInt: Int get() = isVip.toIntOrNull() ?: 0
    /**
     * A blank nickname falls back to userName, then to a fixed label.
     */
    val displayName: String get() = nickName.ifBlank { userName.ifBlank { "速查用户" } }
    val avatarHttps: String
        get() = when {
            avatar.isBlank() -> ""
            avatar.startsWith("http://") -> "https://" + avatar.removePrefix("http://")
            !avatar.startsWith("https://") -> "https://$avatar"
            else -> avatar
        }
    val maskedPhone: String
        get() = if (phoneNumber.length == 11)
            /**
             * Eleven digits such as 13812345678 become 138****5678; non-digits leave the value
             * unchanged.
             */
            phoneNumber.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")
        else phoneNumber
}
