/*
 * Packages the detail screen's state as a no-argument callback that runs syncAction, in a form
 * that can be passed as a click handler.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem
import kotlinx.coroutines.CoroutineScope

/**
 * Parameter order differs from Map2DakaLambda1: filterDate comes before loading, and initialDate
 * and id sit between the state holders.
 */
class Map2DakaLambda12(private val scope: CoroutineScope, private val filterDate: MutableState<String>, private val loading: MutableState<Boolean>, private val error: MutableState<String>, private val pageNum: MutableIntState, private val initialDate: String, private val total: MutableIntState, private val rows: MutableState<List<ClockInItem>>, private val dates: MutableState<List<String>>, private val selectedIds: MutableState<Set<Long>>, private val id: Long, private val centerLat: MutableState<Double>, private val centerLon: MutableState<Double>) : Function0<Unit> {
    /**
     * Every call passes the same captured holders, so repeated invocations act on their current
     * values.
     */
    override fun invoke() = syncAction(scope, filterDate, loading, error, pageNum, initialDate, total, rows, dates, selectedIds, id, centerLat, centerLon)
}
