/*
 * Builds a lazy-list key by passing each index and its item to key.
 */
package com.caldavia.sucha.ui.map2

import com.caldavia.sucha.core.net.ClockInItem

private class ItemKeyFunction(
    private val key: (Int, ClockInItem) -> Any,
    private val items: List<ClockInItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
