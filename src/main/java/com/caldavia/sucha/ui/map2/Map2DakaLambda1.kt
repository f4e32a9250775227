/*
 * Wraps the detail screen's shared state in a function object from LazyListScope to Unit, so it
 * can serve as a lazy list's content lambda; invoking it hands all captured state plus the list
 * scope to lazyListContent.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem
import kotlinx.coroutines.CoroutineScope

/**
 * Each MutableState is held by reference, so writes made through lazyListContent reach the same
 * state the rest of the screen reads; only initialDate and id are fixed values.
 */
class Map2DakaLambda1(private val scope: CoroutineScope, private val initialDate: String, private val id: Long, private val filterDate: MutableState<String>, private val pageNum: MutableIntState, private val loading: MutableState<Boolean>, private val error: MutableState<String>, private val total: MutableIntState, private val rows: MutableState<List<ClockInItem>>, private val dates: MutableState<List<String>>, private val selectedIds: MutableState<Set<Long>>, private val centerLat: MutableState<Double>, private val centerLon: MutableState<Double>) : Function1<LazyListScope, Unit> {
    /**
     * The list scope goes last, after the captured values in constructor order.
     */
    override fun invoke(listScope: LazyListScope) = lazyListContent(scope, initialDate, id, filterDate, pageNum, loading, error, total, rows, dates, selectedIds, centerLat, centerLon, listScope)
}
