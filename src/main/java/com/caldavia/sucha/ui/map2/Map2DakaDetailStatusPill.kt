/*
 * Shows a pulsing cyan status pill that reads SYNCING while loading is true and otherwise counts
 * selected against loaded rows, such as "3/12 点" when 3 of 12 rows are selected.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.theme.SuchaCyan

/**
 * selectedRows is a plain list fixed at construction, while loading and rows are read from state
 * on each composition.
 */
class Map2DakaDetailStatusPill(private val selectedRows: List<ClockInItem>, private val loading: MutableState<Boolean>, private val rows: MutableState<List<ClockInItem>>) {
    @Composable
    operator fun invoke() = StatusPill(if (loading.value) "SYNCING" else "${selectedRows.size}/${rows.value.size} 点", color = SuchaCyan, pulse = true)
}
