/*
 * Shows the loaded record count as a cyan pill, recomposing whenever the shared list state
 * changes.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.FreeRecord
import com.caldavia.sucha.ui.theme.SuchaCyan

// Pill showing how many free-query records are loaded.
@Composable
internal fun FreeHistoryCountLabel(
    listDelegate: MutableState<List<FreeRecord>?>,
) {
    // A null list throws NullPointerException, so callers must set the list before composing.
    val records = listDelegate.value!!
    HudStatePill(text = "${records.size} 条", color = SuchaCyan, mono = false)
}
