package com.caldavia.sucha.ui.map2

/**
 * Maps a list index to key(items[index]); index must be within items.
 */
internal class ItemKeyLambda2(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
