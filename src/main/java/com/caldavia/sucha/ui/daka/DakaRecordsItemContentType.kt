package com.caldavia.sucha.ui.daka

import com.caldavia.sucha.core.net.ClockInItem

class DakaRecordsItemContentType(
    private val items: List<ClockInItem>,
) : (Int) -> Any? {
    // Records share no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // The index is still read, so an out-of-range value throws here.
        items[index]
        return null
    }
}
