/*
 * Polls the authorization list at a fixed interval and keeps AuthzPendingStore and one shown
 * pending entry in step with the server. Each pass loads the list, copies its pending entries into
 * the store, and then picks or replaces the shown entry while skipping muted ids. A 401 response
 * sets unauthorized, clears the state and calls onRequireLogin.
 */
package com.caldavia.sucha.ui.authz

import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.pollAuthz(
    pollIntervalMs: Long,
    unauthorized: MutableState<Boolean>,
    pending: MutableState<AuthzEntry?>,
    errorText: MutableState<String?>,
    mutedIds: MutableState<Set<Long>>,
    onRequireLogin: () -> Unit,
) {
    // The loop ends when the scope is cancelled or after a 401 sets unauthorized, and nothing in
    // this function sets it back.
    while (isActive && !unauthorized.value) {
        // While logged out, each pass clears the shown entry, the error and the store without
        // making a request.
        if (!Session.isLoggedIn) {
            pending.value = null
            errorText.value = null
            AuthzPendingStore.clear()
            delay(pollIntervalMs)
            continue
        }
        // All failures are caught, so an error other than 401 only skips this pass and the loop
        // polls again after the delay.
        val result = runCatching { AuthzRepository.loadMyAuth(0) }
        result.getOrNull()?.also { li ->
            val servePending = li.entries.filter {
                it.visualState() == AuthzVisualState.PENDING
            }
            AuthzPendingStore.update(servePending)
            if (servePending.isEmpty()) {
                pending.value = null
                errorText.value = null
            }
            if (pending.value == null) {
                val entry = li.entries.firstOrNull {
                    it.id !in mutedIds.value && it.visualState() == AuthzVisualState.PENDING
                }
                if (entry != null) pending.value = entry
            } else {
                // Replace the shown entry once the server no longer reports it as pending.
                val stillPending = li.entries.any {
                    it.id == pending.value?.id &&
                        it.visualState() == AuthzVisualState.PENDING
                }
                // For example, if the shown id 5 is no longer pending, the server reports ids 7
                // and 9 as pending and 7 is muted, then 9 is shown. With no candidate left, the
                // shown entry becomes null.
                if (!stillPending) {
                    pending.value =
                        li.entries.firstOrNull {
                            it.id !in mutedIds.value &&
                                it.id != pending.value?.id &&
                                it.visualState() == AuthzVisualState.PENDING
                        }
                }
            }
        }
        val error = result.exceptionOrNull()
        if (error is ApiException && error.code == 401) {
            unauthorized.value = true
            pending.value = null
            AuthzPendingStore.clear()
            onRequireLogin()
        }
        delay(pollIntervalMs)
    }
}
