/*
 * Wraps a fence-selection handler as a no-argument function object. Invoking it stores the fence's
 * id and name as the current selection, then starts a coroutine in the given scope that loads that
 * fence's records.
 */
package com.caldavia.sucha.ui.map2

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.FenceItem
import com.caldavia.sucha.core.net.FenceRecordItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectFenceAction(
    private val fence: FenceItem,
    private val scope: CoroutineScope,
    private val selectedId: MutableState<Long>,
    private val selectedName: MutableState<String>,
    private val records: MutableState<List<FenceRecordItem>>,
    private val loading: MutableState<Boolean>,
    private val recordsLoading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        selectedId.value = fence.fenceId
        selectedName.value = fence.fenceName
        // The selection is set before launching. invoke returns without waiting for the load, and
        // each call starts a separate coroutine.
        scope.launch {
            loadRecordsForFence(fence, records, loading, recordsLoading, error, context)
        }
    }
}
