/*
 * Loads the records of a given fence by passing its fenceId, along with the caller's state holders
 * and context, to loadRecords.
 */
package com.caldavia.sucha.ui.map2

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.FenceItem
import com.caldavia.sucha.core.net.FenceRecordItem

suspend fun loadRecordsForFence(
    fence: FenceItem,
    records: MutableState<List<FenceRecordItem>>,
    loading: MutableState<Boolean>,
    recordsLoading: MutableState<Boolean>,
    error: MutableState<String>,
    context: Context
) {
    // Only the fence's id is used here; its other fields do not reach loadRecords.
    loadRecords(records, loading, recordsLoading, error, context, fence.fenceId)
}
