/*
 * Renders one history card per lazy list index, taking the entry at that index from the captured
 * list.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.caldavia.sucha.core.net.DefaulterHistoryItem

private class HistoryItemContent(
    private val items: List<DefaulterHistoryItem>
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within the bounds of items.
        val item = items[index]
        DefaulterHistoryCard(item)
    }
}
