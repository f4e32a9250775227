/*
 * Adapts the screen state, plus a content callback typed on the loading and page-counter holders,
 * into a LazyListScope function that delegates to lazyItemContent.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem
import kotlinx.coroutines.CoroutineScope

/**
 * content takes a MutableState<Boolean> and a MutableIntState, the same types as the loading and
 * pageNum holders captured here.
 */
class Map2DakaLambda2(private val filterDate: MutableState<String>, private val loading: MutableState<Boolean>, private val error: MutableState<String>, private val rows: MutableState<List<ClockInItem>>, private val content: Function2<MutableState<Boolean>, MutableIntState, Unit>, private val pageNum: MutableIntState, private val scope: CoroutineScope, private val initialDate: String, private val id: Long, private val total: MutableIntState, private val dates: MutableState<List<String>>, private val selectedIds: MutableState<Set<Long>>, private val centerLat: MutableState<Double>, private val centerLon: MutableState<Double>) : Function1<LazyListScope, Unit> {
    /**
     * Unlike Map2DakaLambda1, this leads with filterDate, loading, error and rows and places
     * content before pageNum, with the list scope again last.
     */
    override fun invoke(listScope: LazyListScope) = lazyItemContent(filterDate, loading, error, rows, content, pageNum, scope, initialDate, id, total, dates, selectedIds, centerLat, centerLon, listScope)
}
