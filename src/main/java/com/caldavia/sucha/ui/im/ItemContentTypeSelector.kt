/*
 * Turns an item-based content-type function into an index-based one by reading the item from the
 * list.
 */
package com.caldavia.sucha.ui.im

private class ItemContentTypeSelector(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
