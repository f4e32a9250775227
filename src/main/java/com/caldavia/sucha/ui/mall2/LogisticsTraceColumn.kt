package com.caldavia.sucha.ui.mall2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

class LogisticsTraceColumn(private val ui: Mall2LogisticsUi?) {

    // Lists every trace; the first and last rows are flagged.
    @Composable
    operator fun ColumnScope.invoke() {
        // Throws if ui is null; a single trace is flagged as both first and last.
        for ((index, trace) in ui!!.traces.withIndex()) {
            LogisticsTraceRow(
                trace,
                index == 0,
                index == ui.traces.lastIndex
            )
        }
    }
}
