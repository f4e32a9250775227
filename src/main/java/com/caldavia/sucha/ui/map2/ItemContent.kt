/*
 * Renders one lazy-list row: it fetches the clock-in item at the index, wraps each callback in a
 * remembered handler, and hands all of them to DakaCard.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.caldavia.sucha.core.net.ClockInItem

private class ItemContent(
    private val items: List<ClockInItem>,
    private val onOpenPhoto: (String, String?) -> Unit,
    private val onOpenDaka: () -> Unit,
    private val onOpenDetail: (String, ClockInItem) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val onPhoto = remember(onOpenPhoto) { OpenPhotoHandler(onOpenPhoto) }
        val onDaka = remember(onOpenDaka) { OpenDakaHandler(onOpenDaka) }
        // Also keyed on the item, so a row whose item changes gets a handler bound to the new
        // item.
        val onDetail = remember(onOpenDetail, item) { OpenDetailHandler(onOpenDetail, item) }
        DakaCard(item, onPhoto, onDaka, onDetail)
    }
}
