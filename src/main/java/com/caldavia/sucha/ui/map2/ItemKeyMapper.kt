package com.caldavia.sucha.ui.map2

import com.caldavia.sucha.core.net.ClockInItem

// Maps a lazy-list index to the key of the item at that index.
class ItemKeyMapper(
    private val key: (item: ClockInItem) -> Any?,
    private val items: List<ClockInItem>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws instead of returning a key.
     */
    override fun invoke(index: Int) : Any? {
        return key.invoke(items[index])
    }
}
