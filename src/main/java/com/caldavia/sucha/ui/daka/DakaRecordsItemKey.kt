/*
 * Gives the item key for an index by applying key to that index and its record.
 */
package com.caldavia.sucha.ui.daka

import com.caldavia.sucha.core.net.ClockInItem

class DakaRecordsItemKey(
    private val key: (Int, ClockInItem) -> Any,
    private val items: List<ClockInItem>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
