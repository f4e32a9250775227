/*
 * Holds one serializable message entry; each field has a zero or empty default, so decoding
 * accepts input that omits any key.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MessageItem(
    val id: Long = 0,
    val content: String = "",
    val lastMessage: String = "",
    val title: String = "",
    val nickName: String = "",
    val createTime: String = "",
    val unreadCount: Int = 0,
    val type: Int = 0,
)
