/*
 * Maps each grid index to a null content type, so all items share one type.
 */
package com.caldavia.sucha.ui.tabs

import com.caldavia.sucha.core.net.GoodsItem

/** 网格 contentType：不区分类型，始终为 null。 */
class GridContentTypeFn(private val items: List<GoodsItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
