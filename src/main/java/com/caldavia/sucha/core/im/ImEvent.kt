/*
 * Sealed set of events an IM connection emits, so a `when` over ImEvent must cover every case or
 * use else.
 */
package com.caldavia.sucha.core.im

/**
 * IM 连接上产生的事件。
 */
sealed interface ImEvent {

    /** 一条消息。 */
    data class Message(val message: ImMessage) : ImEvent

    /** 消息撤回，附带原始 JSON、发送者 id 与内容。 */
    data class Revoked(val rawJson: String, val senderId: Long = 0, val content: String = "") : ImEvent

    /** 个人消息，保留原始 JSON。 */
    data class Personal(val rawJson: String) : ImEvent

    data object Connected : ImEvent
    /**
     * Carries the close code and reason, plus whether a reconnect follows.
     */
    data class Disconnected(val code: Int, val reason: String, val willReconnect: Boolean) : ImEvent
    data object Pong : ImEvent
}
