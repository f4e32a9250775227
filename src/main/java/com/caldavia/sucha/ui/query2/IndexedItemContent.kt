/*
 * Renders one Q2DefaulterCaseCard for each index that a lazy list passes in.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.caldavia.sucha.core.net.DefaulterCase

class IndexedItemContent(
    private val items: List<DefaulterCase>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val dc = items[index]
        val i = index
        // Only index 0 sets first, e.g. index 0 gives true and index 2 gives false.
        Q2DefaulterCaseCard(i, dc, first = i == 0)
    }
}
