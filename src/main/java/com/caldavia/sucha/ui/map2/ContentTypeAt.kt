package com.caldavia.sucha.ui.map2

/**
 * Maps an index to contentType(items[index]); an out-of-range index throws.
 */
internal class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) :
    (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
