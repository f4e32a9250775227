package com.caldavia.sucha.ui.map2

/**
 * Maps an index to contentType(items[p1]); an out-of-range index throws.
 */
internal class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) :
    (Int) -> Any? {
    override operator fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
