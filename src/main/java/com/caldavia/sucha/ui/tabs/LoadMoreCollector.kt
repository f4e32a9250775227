/*
 * Requests the next page when the grid scrolls close to its end.
 */
package com.caldavia.sucha.ui.tabs

import kotlinx.coroutines.flow.FlowCollector

/** 滚动接近末尾（最后可见项 >= 总数 - 3）时加载下一页的 FlowCollector。 */
class LoadMoreCollector(private val vm: MallViewModel) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(pair: Pair<Int, Int>) {
        val (last, count) = pair
        // With count 20 this loads once last reaches 17; count 0 never loads.
        if (count > 0 && last >= count - 3) vm.loadMore()
    }
}
