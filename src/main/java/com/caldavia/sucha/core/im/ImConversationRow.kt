/*
 * Holds one serializable conversation-list entry, with a default for every field and a
 * customer-service flag computed from two fields on each read.
 */
package com.caldavia.sucha.core.im

import kotlinx.serialization.Serializable

/**
 * Missing fields fall back to these defaults when decoding; isKefu has no backing field, so it is
 * not serialized.
 */
@Serializable
data class ImConversationRow(
    val senderId: Long = 0,
    val recipientId: Long = 0,
    val lastMessage: String = "",
    val sendTime: String = "",
    val unreadCount: Int = 0,
    val nickName: String = "",
    val avatar: String = "",
    val contentType: String = "text",
    val isCustomer: String? = null,
    val isRead: Int = 1,
) {
    // Customer-service conversation: flagged via isCustomer or sent by sender 117.
    val isKefu: Boolean
        get() = isCustomer == "1" || senderId == 117L
}
