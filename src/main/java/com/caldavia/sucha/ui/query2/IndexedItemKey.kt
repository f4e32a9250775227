/*
 * Builds each lazy-list key by passing the index and its case to the supplied key function.
 */
package com.caldavia.sucha.ui.query2

import com.caldavia.sucha.core.net.DefaulterCase

class IndexedItemKey(
    private val key: (index: Int, item: DefaulterCase) -> Any,
    private val items: List<DefaulterCase>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
