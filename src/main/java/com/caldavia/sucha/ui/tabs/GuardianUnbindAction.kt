/*
 * Revokes one located friend's authorization, then resets the dialog state it shares with the UI
 * and reloads. The two MutableState fields are held by the caller, so these writes reach whatever
 * reads them.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.runtime.MutableState
import com.caldavia.sucha.ui.authz.AuthzRepository
import com.caldavia.sucha.ui.authz.MyLocatableFriend
import kotlinx.coroutines.CoroutineScope

internal class GuardianUnbindAction(
    private val target: MyLocatableFriend,
    private val unbinding: MutableState<Boolean>,
    private val unbindTarget: MutableState<MyLocatableFriend?>,
    private val scope: CoroutineScope,
    private val locatedFriends: MutableState<List<MyLocatableFriend>?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // A failed cancel is ignored; the dialog state is reset and the list reloaded either way
        runCatching { AuthzRepository.cancel(target.requestId) }
        // The flag is cleared only after cancel returns, so the busy state lasts for the whole
        // request.
        unbinding.value = false
        // Setting the target to null drops the pending selection.
        unbindTarget.value = null
        loadAll(scope, locatedFriends)
    }
}
