/*
 * Renders the chip that drops the date filter: it shows as selected while the shared filter text
 * is blank, and a tap while a filter is set clears it and reloads the detail list.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class Map2DakaDetailDateChipItem(private val scope: CoroutineScope, private val initialDate: String, private val id: Long, private val filterDate: MutableState<String>, private val pageNum: MutableIntState, private val loading: MutableState<Boolean>, private val error: MutableState<String>, private val total: MutableIntState, private val rows: MutableState<List<ClockInItem>>, private val dates: MutableState<List<String>>, private val selectedIds: MutableState<Set<Long>>, private val centerLat: MutableState<Double>, private val centerLon: MutableState<Double>) {
    @Composable
    operator fun LazyItemScope.invoke() = DateChip(
        label = "全部",
        selected = filterDate.value.isBlank(),
        onClick = {
            // Clear the date filter and reload from the first page
            if (filterDate.value.isNotBlank()) {
                // Blanking the filter first makes this chip render as selected and makes the guard
                // above fail, so repeated taps during the load start no further requests.
                filterDate.value = ""
                // Resets paging so the reload starts at page 1 rather than continuing from a later
                // page.
                pageNum.intValue = 1
                // Passes an empty filter with replace set to true, the same flag
                // loadFilteredDetail uses, and runs loadDetail on the given scope instead of
                // inside the click callback.
                scope.launch { loadDetail(loading, error, pageNum, initialDate, total, rows, dates, selectedIds, id, centerLat, centerLon, "", true) }
            }
        },
    )
}
