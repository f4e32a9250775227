/*
 * Returns a null content type for every index after reading that index's case.
 */
package com.caldavia.sucha.ui.query2

import com.caldavia.sucha.core.net.DefaulterCase

class IndexedItemContentType(
    private val items: List<DefaulterCase>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
