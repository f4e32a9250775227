/*
 * Draws the list header from a shared State of records. Each recomposition reads the current rows,
 * and RecordsSummary receives their count and money total. The column is wrapped with the
 * carEntrance modifier.
 */
package com.caldavia.sucha.ui.car

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.core.net.CarOrderRecord

/** 列表头部：汇总卡片 + 间距 */
internal class RecordsSummaryItem(
    private val rowsState: State<List<CarOrderRecord>>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading through the delegate subscribes this item to rowsState, so a new list recomposes
        // the header.
        val rows by rowsState
        Column(
            modifier = Modifier.fillMaxWidth().carEntrance(rememberCarEntrance(), 20f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Rows with money 30 and 20 give RecordsSummary(2, 50). An empty list gives 0 and a
            // zero sum.
            RecordsSummary(rows.size, rows.sumOf { it.money })
            Spacer(Modifier.height(14.dp))
        }
    }
}
