/*
 * Immutable chat message as shown in the UI; helpers derive flags from content type and send
 * state.
 */
package com.caldavia.sucha.ui.im

/** 聊天 UI 消息 */
data class ImUiMessage(
    val key: String,
    val senderId: Long = 0,
    val isSelf: Boolean = false,
    val contentType: String = "text",       // text / image
    val content: String = "",
    val timeMillis: Long = 0,
    val avatar: String = "",
    val displayName: String = "",
    val sendState: ImSendState = ImSendState.SENT,
    val error: String = "",
) {
    /**
     * Only the exact value "image" counts; any other type reads as non-image.
     */
    val isImage get() = contentType == "image"
    val isFailed get() = sendState == ImSendState.FAILED
    val isSending get() = sendState == ImSendState.SENDING
}
