/*
 * Turns a date-chip tap into a filtered reload: it records the date, resets paging to page 1, and
 * launches loadDetail in the given scope, which then writes the shared list, paging and map
 * states.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Tap on one date chip: filter the day's clock-ins by that date, from the first page. */
class DateChipClick(
    private val date: String,
    private val scope: CoroutineScope,
    private val filterDate: MutableState<String>,
    private val pageNum: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val initialDate: String,
    private val total: MutableIntState,
    private val rows: MutableState<List<ClockInItem>>,
    private val dates: MutableState<List<String>>,
    private val selectedIds: MutableState<Set<Long>>,
    private val id: Long,
    private val centerLat: MutableState<Double>,
    private val centerLon: MutableState<Double>,
) : () -> Unit {
    override fun invoke() {
        // Tapping the chip that is already the filter does nothing, so no second load starts.
        if (filterDate.value != date) {
            // Both writes happen synchronously before the coroutine starts, so loadDetail sees
            // page 1, and another tap on this chip is ignored even while the load is still
            // running.
            filterDate.value = date
            pageNum.intValue = 1
            scope.launch {
                loadDetail(loading, error, pageNum, initialDate, total, rows, dates, selectedIds, id, centerLat, centerLon, date, true)
            }
        }
    }
}
