/*
 * Bundles a repeating suspend loop that reloads the request history into shared Compose state; all
 * load state is passed in as holders so that other loaders sharing the same mutex can write the
 * same screen state.
 */
package com.caldavia.sucha.ui.authz

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex

// Reloads the records every ten seconds while the scope stays active.
internal suspend fun CoroutineScope.requestHistoryAutoRefresh(
    loadMutex: Mutex,
    refreshing: MutableState<Boolean>,
    selectedType: MutableIntState,
    records: MutableState<List<AuthzRequestRecord>>,
    error: MutableState<String?>,
    nowMs: MutableState<Long>,
    onRequireLogin: () -> Unit,
    context: Context,
) {
    // Cancelling the scope ends the loop, either here or by cancelling the delay below.
    while (isActive) {
        // The first load runs at once; each next load waits the full delay after the previous load
        // returns.
        loadRecords(loadMutex, refreshing, selectedType, records, error, nowMs, onRequireLogin, context)
        delay(10_000)
    }
}
