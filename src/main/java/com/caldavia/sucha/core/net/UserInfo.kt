package com.caldavia.sucha.core.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 用户信息。缺失字段给默认值，缺少某一项时不会导致解析失败。 */
@Serializable
data class UserInfo(
    @SerialName("userId") val id: Long = 0,
    val avatar: String = "",
    val nickName: String = "",
    val phoneNumber: String = "",
    val sex: Int = 0,
    val isVip: Int = 0,
    val endTimeD: String = "",
    val unreadMessages: Int = 0,
    val bio: Int = 0,
    val integral: Double = 0.0,
    val balance: Double = 0.0,
)
