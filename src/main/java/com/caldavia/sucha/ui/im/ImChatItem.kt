/*
 * A chat list entry is either a message bubble or a day separator label, and each carries a key.
 */
package com.caldavia.sucha.ui.im

internal sealed interface ImChatItem {
    val key: String

    data class Bubble(override val key: String, val message: ImUiMessage) : ImChatItem
    data class Day(override val key: String, val label: String) : ImChatItem
}
