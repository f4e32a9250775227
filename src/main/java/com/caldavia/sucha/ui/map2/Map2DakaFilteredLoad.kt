/*
 * Reloads the detail list for whatever date the filter state currently holds, passing every other
 * argument through to loadDetail unchanged.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem

/**
 * The filter value is read once per call, so changing filterDate while this load runs does not
 * alter the request.
 */
suspend fun loadFilteredDetail(filterDate: MutableState<String>, loading: MutableState<Boolean>, error: MutableState<String>, pageNum: MutableIntState, initialDate: String, total: MutableIntState, rows: MutableState<List<ClockInItem>>, dates: MutableState<List<String>>, selectedIds: MutableState<Set<Long>>, id: Long, centerLat: MutableState<Double>, centerLon: MutableState<Double>) = loadDetail(loading, error, pageNum, initialDate, total, rows, dates, selectedIds, id, centerLat, centerLon, filterDate.value, replace = true)
