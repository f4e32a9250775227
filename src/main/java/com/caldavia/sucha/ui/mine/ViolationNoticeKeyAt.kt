package com.caldavia.sucha.ui.mine

// Maps a lazy list index to the key of the item at that index.
class ViolationNoticeKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must be within items, or the list access throws.
        return key(items[index])
    }
}
