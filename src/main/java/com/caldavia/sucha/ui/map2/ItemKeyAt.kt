package com.caldavia.sucha.ui.map2

/**
 * Maps a list index to key(items[p1]); p1 must be within items.
 */
internal class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    override operator fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
