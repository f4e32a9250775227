/*
 * Maps a list index to the key of the item at that position.
 */
package com.caldavia.sucha.ui.car

internal class ItemKeyAt<T>(private val key: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
