package com.caldavia.sucha.ui.map2

import com.caldavia.sucha.core.net.ClockInItem

// Maps a lazy-list index to the content type of the item at that index.
class ItemContentTypeMapper(
    private val contentType: (item: ClockInItem) -> Any?,
    private val items: List<ClockInItem>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws instead of returning a content type.
     */
    override fun invoke(index: Int) : Any? {
        return contentType.invoke(items[index])
    }
}
