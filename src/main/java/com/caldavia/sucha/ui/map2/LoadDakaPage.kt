/*
 * Reloads the clock-in list for the date already held in filterDate, handing all fetching and
 * state updates to loadDetail.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem

private suspend fun loadDakaPage(
    filterDate: MutableState<String>,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    pageNum: MutableIntState,
    initialDate: String,
    total: MutableIntState,
    rows: MutableState<List<ClockInItem>>,
    dates: MutableState<List<String>>,
    selectedIds: MutableState<Set<Long>>,
    id: Long,
    centerLat: MutableState<Double>,
    centerLon: MutableState<Double>,
) {
    // filterDate is read once here, so later changes do not affect this load; pageNum passes
    // through unchanged, and the last argument is false, where DateChipClick passes true.
    loadDetail(
        loading,
        error,
        pageNum,
        initialDate,
        total,
        rows,
        dates,
        selectedIds,
        id,
        centerLat,
        centerLon,
        filterDate.value,
        false,
    )
}
