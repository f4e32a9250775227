/*
 * Turns a per-record content-type function into a lookup by index into the given list.
 */
package com.caldavia.sucha.ui.query

class SosHistoryItemContentType(
    private val contentType: (SosRecord) -> Any?,
    private val items: List<SosRecord>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
