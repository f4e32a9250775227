package com.caldavia.sucha.ui.mall

/** 用下标和对应列表项计算列表 key */
class IndexedItemKey(
    key: (Int, Any?) -> Any,
    val items: List<Any?>,
) : (Int) -> Any {

    val key = key

    /**
     * Throws if index is outside items; the key gets both index and item.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
