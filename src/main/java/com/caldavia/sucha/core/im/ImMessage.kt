/*
 * Holds one chat message; every field has a default, so a message can be built from partial data.
 */
package com.caldavia.sucha.core.im

data class ImMessage(
    val id: Long = 0L,
    val senderId: Long = 0L,
    val recipientId: Long = 0L,
    val content: String = "",
    val contentType: String = "text",
    val avatar: String = "",
    val nickName: String = "",
    val senderName: String = "",
    val sendTimeMillis: Long = 0L,
    val isCustomer: Boolean = false,
) {
    /**
     * Uses nickName unless it is empty or whitespace only, so nickName " " falls back to
     * senderName.
     */
    val displayName: String
        get() = nickName.ifBlank { senderName }
}
