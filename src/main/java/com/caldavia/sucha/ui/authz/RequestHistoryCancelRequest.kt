/*
 * Sends the revoke call for one record, shows a toast with the result, and reloads the list only
 * when the call succeeds.
 */
package com.caldavia.sucha.ui.authz

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.ui.common.toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal suspend fun requestHistoryCancel(
    context: Context,
    record: AuthzRequestRecord,
    scope: CoroutineScope,
    refreshing: MutableState<Boolean>,
    loadMutex: Mutex,
    selectedType: MutableIntState,
    records: MutableState<List<AuthzRequestRecord>>,
    error: MutableState<String?>,
    nowMs: MutableState<Long>,
    onRequireLogin: () -> Unit,
) {
    // runCatching also catches CancellationException, so the failure branch must check for it.
    runCatching { AuthzRepository.cancel(record.requestId) }
        .onSuccess {
            context.toast("已解除授权，对方位置将不再可见")
            // A refresh runs only after a successful revoke; failures leave the list as it is.
            refreshNow(scope, refreshing, loadMutex, selectedType, records, error, nowMs, onRequireLogin, context)
        }
        .onFailure { e ->
            if (e is CancellationException) throw e
            // A null or blank error message falls back to the fixed retry text.
            context.toast(e.message?.takeIf { m -> m.isNotBlank() } ?: "解除失败，请稍后重试")
        }
}
