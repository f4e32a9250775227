/*
 * Turns a per-item contentType function into a lookup by list index.
 */
package com.caldavia.sucha.ui.car

internal class ContentTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws if index falls outside items.
        return contentType(items[index])
    }
}
