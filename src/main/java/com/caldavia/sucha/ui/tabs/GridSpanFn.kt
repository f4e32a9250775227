/*
 * Adapts an item-aware span function to the grid's index-based span callback by looking each item
 * up in items.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.caldavia.sucha.core.net.GoodsItem

/** 网格 span：按 index 取出对应商品，交给 span(scope, index, item)。 */
class GridSpanFn(
    private val span: (LazyGridItemSpanScope, Int, GoodsItem) -> GridItemSpan,
    private val items: List<GoodsItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * items must be the list the grid was sized from; an index past its end throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
