package com.caldavia.sucha.ui.map2

import com.caldavia.sucha.core.net.ClockInItem

/**
 * Every index maps to null, so all items share one content type.
 */
private class ItemContentTypeFunction(
    private val items: List<ClockInItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items carry no content type; the lookup only checks the index.
        items[index]
        return null
    }
}
