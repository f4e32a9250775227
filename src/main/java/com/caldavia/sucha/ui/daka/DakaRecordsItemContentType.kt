package com.caldavia.sucha.ui.daka

import com.caldavia.sucha.core.net.ClockInItem

class DakaRecordsItemContentType(
    private val items: List<ClockInItem>,
) : (Int) -> Any? {
    // Records share no content type; the lookup only checks the index.
    override fun invoke(p1: Int): Any? {
        // The index is still read, so an out-of-range value throws here.
        items[(p1)]
        return null
    }
}
