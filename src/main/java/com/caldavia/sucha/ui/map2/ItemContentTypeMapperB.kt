package com.caldavia.sucha.ui.map2

// Maps a lazy-list index to the content type of the item at that index.
class ItemContentTypeMapperB(
    private val contentType: (item: String) -> Any?,
    private val items: List<String>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws instead of returning a type.
     */
    override fun invoke(index: Int) : Any? {
        return contentType.invoke(items[index])
    }
}
