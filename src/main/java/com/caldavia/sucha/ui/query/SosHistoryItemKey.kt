/*
 * Turns a per-record key function into a lookup by index into the given list.
 */
package com.caldavia.sucha.ui.query

class SosHistoryItemKey(
    private val key: (SosRecord) -> Any,
    private val items: List<SosRecord>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
