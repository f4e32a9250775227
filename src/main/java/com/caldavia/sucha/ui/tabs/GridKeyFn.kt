package com.caldavia.sucha.ui.tabs

import com.caldavia.sucha.core.net.GoodsItem

/** 网格 key：按 index 取出对应商品，交给 key(index, item)。 */
class GridKeyFn(
    private val key: (Int, GoodsItem) -> Any,
    private val items: List<GoodsItem>,
) : (Int) -> Any {
    /**
     * index must be within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
