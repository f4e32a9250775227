package com.caldavia.sucha.ui.mine

// Maps a lazy list index to the content type of the item at that index.
class ViolationNoticeContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must be within items; the lambda receives the item, not the index.
        return contentType(items[index])
    }
}
