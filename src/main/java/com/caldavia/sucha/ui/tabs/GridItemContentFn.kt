/*
 * Draws one goods card per grid index, wrapping it in MallCardEnter and sending taps to that
 * item's detail route.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.caldavia.sucha.core.net.GoodsItem
import com.caldavia.sucha.ui.mall.MallCardEnter

/** item 内容：MallCardEnter 包裹 GoodsCard，点击打开商品详情。 */
class GridItemContentFn(
    private val items: List<GoodsItem>,
    private val onOpenRoute: (String) -> Unit,
) : @Composable ((LazyGridItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must fall within items, otherwise this lookup throws.
        val it = items[index]
        MallCardEnter(index) {
            // The route is built from the item id, so id 42 gives mall/detail?id=42.
            GoodsCard(it, index, { onOpenRoute("mall/detail?id=${it.id}") })
        }
    }
}
