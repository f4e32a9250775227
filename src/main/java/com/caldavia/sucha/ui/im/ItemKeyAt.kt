/*
 * Maps a list index to the key of that item.
 */
package com.caldavia.sucha.ui.im

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int) = key(items[index])
}
