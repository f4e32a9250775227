package com.caldavia.sucha.ui.map2

// Maps a lazy-list index to the key of the item at that index.
class ItemKeyMapperB(
    private val key: (item: String) -> Any?,
    private val items: List<String>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws instead of returning a key.
     */
    override fun invoke(index: Int) : Any? {
        return key.invoke(items[index])
    }
}
