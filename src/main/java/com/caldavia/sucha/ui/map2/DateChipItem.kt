/*
 * Renders one date chip in a lazy list of dates. For a given index it takes that date string and
 * marks the chip selected when it equals the current filter date. It hands DateChip a
 * DateChipClick built from the same state holders the caller passed in.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.caldavia.sucha.core.net.ClockInItem

import kotlinx.coroutines.CoroutineScope

class DateChipItem(
    private val items: List<String>,
    private val scope: CoroutineScope,
    private val initialDate: String,
    private val id: Long,
    private val filterDate: MutableState<String>,
    private val pageNum: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val total: MutableIntState,
    private val rows: MutableState<List<ClockInItem>>,
    private val dates: MutableState<List<String>>,
    private val selectedIds: MutableState<Set<Long>>,
    private val centerLat: MutableState<Double>,
    private val centerLon: MutableState<Double>
) {
    /**
     * Reading filterDate.value during composition makes this item recompose whenever the filter
     * date changes, so selection follows the shared state.
     */
    @Composable
    operator fun invoke(it: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws IndexOutOfBoundsException.
        val date = items[index]
        // Selection is plain string equality: only the chip whose text matches filterDate exactly
        // is drawn as selected.
        DateChip(date, filterDate.value == date, DateChipClick(
            date,
            scope,
            filterDate,
            pageNum,
            loading,
            error,
            initialDate,
            total,
            rows,
            dates,
            selectedIds,
            id,
            centerLat,
            centerLon
        ))
    }
}
