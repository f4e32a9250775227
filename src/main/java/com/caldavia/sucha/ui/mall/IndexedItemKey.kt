package com.caldavia.sucha.ui.mall

/** 用下标和对应列表项计算列表 key */
class IndexedItemKey(
    key: (Int, Any?) -> Any,
    val items: List<Any?>,
) : (Int) -> Any {

    val key = key

    /**
     * Throws if p1 is outside items; the key gets both index and item.
     */
    override fun invoke(p1: Int): Any {
        return key.invoke(p1, items[p1])
    }
}
