/*
 * Builds a suspend block that keeps calling loadHistory while its coroutine scope is active. It
 * passes along the shared mutex and state holders, so each cycle updates the same list, error,
 * polling error and timestamp state the screen reads.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.AuthzRequestItemDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex

@Composable
internal fun locationHistoryPoller(
    loadMutex: Mutex,
    refreshing: MutableState<Boolean>,
    type: Int,
    list: MutableState<List<AuthzRequestItemDto>>,
    error: MutableState<String?>,
    pollingError: MutableState<String?>,
    nowMs: MutableState<Long>,
    lastUpdatedAt: MutableState<Long?>,
    onRequireLogin: () -> Unit,
): suspend CoroutineScope.() -> Unit = {
    // Reload the history every 8 seconds for as long as the scope stays active.
    while (isActive) {
        // The first load runs at once, before any wait, so the screen refreshes as soon as the
        // block starts.
        loadHistory(
            loadMutex = loadMutex,
            refreshing = refreshing,
            type = type,
            list = list,
            error = error,
            pollingError = pollingError,
            nowMs = nowMs,
            lastUpdatedAt = lastUpdatedAt,
            onRequireLogin = onRequireLogin,
        )
        // The delay is a cancellable suspension point, so cancelling the scope stops the loop here
        // without starting another load.
        delay(8000L)
    }
}
