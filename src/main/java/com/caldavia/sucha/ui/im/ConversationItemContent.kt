/*
 * Renders one conversation row in a lazy list and wires its tap to open that chat.
 */
package com.caldavia.sucha.ui.im

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.caldavia.sucha.core.im.ImConversationRow

internal class ConversationItemContent(
    private val items: List<ImConversationRow>,
    private val onOpenChat: (Long, String, String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(it: LazyItemScope, index: Int) {
        val row = items[index]
        // Keyed on the row and the callback, so the click lambda keeps its identity across
        // recompositions until either one changes.
        val open = remember(row, onOpenChat) {
            {
                // A null or blank nickname falls back to a title built from the sender id.
                val title = row.nickName.takeIf { s -> !s.isNullOrBlank() } ?: "用户${row.senderId}"
                onOpenChat(row.senderId, title, row.avatar)
            }
        }
        ConversationRow(row, open)
    }
}
