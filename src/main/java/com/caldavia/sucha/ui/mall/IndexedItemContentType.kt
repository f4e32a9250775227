/*
 * Gives every index a null content type, so all rows share one type.
 */
package com.caldavia.sucha.ui.mall

/** 列表 contentType：所有项都为 null */
class IndexedItemContentType(
    val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
