/*
 * Turns one record's revoke button into a plain click callback that starts the suspending cancel
 * request in the given scope. It hands over the mutable state holders, not their current values,
 * so the refresh that follows a successful cancel updates the screen's live state.
 */
package com.caldavia.sucha.ui.authz

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Each instance is tied to a single record, so a list builds one per row.
 */
internal class RequestHistoryCancelAction(
    private val context: Context,
    private val record: AuthzRequestRecord,
    private val scope: CoroutineScope,
    private val refreshing: MutableState<Boolean>,
    private val loadMutex: Mutex,
    private val selectedType: MutableIntState,
    private val records: MutableState<List<AuthzRequestRecord>>,
    private val error: MutableState<String?>,
    private val nowMs: MutableState<Long>,
    private val onRequireLogin: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The click returns at once; if the scope is cancelled, the pending cancel call is
        // abandoned with it.
        scope.launch {
            // The same scope is passed on so the follow-up refresh runs there too.
            requestHistoryCancel(
                context,
                record,
                scope,
                refreshing,
                loadMutex,
                selectedType,
                records,
                error,
                nowMs,
                onRequireLogin,
            )
        }
    }
}
