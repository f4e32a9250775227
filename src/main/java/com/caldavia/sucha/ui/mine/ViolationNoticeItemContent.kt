package com.caldavia.sucha.ui.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Renders the penalty case at the given lazy list index.
class ViolationNoticeItemContent(
    private val items: List<Any?>
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ): Unit {
        // Every item must be a non-null PenaltyCase, or this cast throws.
        PenaltyCaseCard(items[index] as PenaltyCase)
    }
}
