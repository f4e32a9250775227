/*
 * Describes one message-history row for kotlinx.serialization decoding; defaults make every field
 * optional in input.
 */
package com.caldavia.sucha.core.im

import kotlinx.serialization.Serializable

/**
 * Absent keys give isRead 1, contentType text and isCustomer null.
 */
@Serializable
data class ImHistoryRow(
    val id: Long = 0L,
    val senderId: Long = 0L,
    val recipientId: Long = 0L,
    val content: String = "",
    val contentType: String = "text",
    val avatar: String = "",
    val nickName: String = "",
    val senderName: String = "",
    val sendTime: String = "",
    val isRead: Int = 1,
    val isCustomer: String? = null,
)
