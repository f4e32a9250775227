/*
 * Renders one chat-list row by index: a day item becomes a divider, and a message item becomes a
 * message row wired to image-preview and retry callbacks.
 */
package com.caldavia.sucha.ui.im

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class ChatItemContent(
    private val items: List<ImChatItem>,
    private val vm: ImChatViewModel,
    private val previewUrl: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        when (val item = items[index]) {
            is ImChatItem.Day -> DayDivider(item.label)
            is ImChatItem.Bubble -> ChatMessageRow(
                msg = item.message,
                onPreviewImage = remember { PreviewUrlSetter(previewUrl) },
                onRetry = remember(vm) { RetryMessageHandler(vm) },
            )
        }
    }
}
