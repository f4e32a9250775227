/*
 * Loads records for whichever fence id selectedId holds at call time by passing that id and the
 * caller's state holders to loadRecords.
 */
package com.caldavia.sucha.ui.map2

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.FenceRecordItem

suspend fun loadRecordsForSelectedFence(
    selectedId: MutableState<Long>,
    records: MutableState<List<FenceRecordItem>>,
    loading: MutableState<Boolean>,
    recordsLoading: MutableState<Boolean>,
    error: MutableState<String>,
    context: Context
) {
    // The id is read once here, so changing selectedId later does not redirect this load.
    loadRecords(records, loading, recordsLoading, error, context, selectedId.value)
}
