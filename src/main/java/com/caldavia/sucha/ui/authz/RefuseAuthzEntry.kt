/*
 * Refuses one authorization entry on the server while busy is raised, and clears any earlier error
 * first. On success, it passes the entry to muteEntry, removes it from AuthzPendingStore, shows a
 * toast and calls onRefused. On other failures, it shows the error message or a fallback text.
 */
package com.caldavia.sucha.ui.authz

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.ui.common.toast

suspend fun refuseAuthzEntry(
    busy: MutableState<Boolean>,
    errorText: MutableState<String?>,
    entry: AuthzEntry,
    context: Context,
    onRefused: (AuthzEntry) -> Unit,
    mutedIds: MutableState<Set<Long>>,
    pending: MutableState<AuthzEntry?>,
    onRequireLogin: () -> Unit,
) {
    busy.value = true
    errorText.value = null
    runCatching { AuthzRepository.refuse(entry.id) }
        .onSuccess {
            busy.value = false
            muteEntry(mutedIds, pending, errorText, entry)
            AuthzPendingStore.update(
                AuthzPendingStore.pending.value.filter { it.id != entry.id },
            )
            context.toast("已拒绝该定位请求")
            onRefused(entry)
        }
        .onFailure { error ->
            busy.value = false
            // A 401 calls muteEntry and onRequireLogin instead of setting the error text.
            if (error is ApiException && error.code == 401) {
                muteEntry(mutedIds, pending, errorText, entry)
                onRequireLogin()
            } else {
                errorText.value = error.message ?: "拒绝失败，请重试"
            }
        }
}
