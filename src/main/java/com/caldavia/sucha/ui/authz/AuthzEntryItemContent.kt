/*
 * Shows one row of the authorization list as an AuthzEntryCard and writes the user's choices back
 * into shared Compose state holders. Grant starts a grant flow by setting the grant target,
 * resetting the day choice to 1 and clearing any earlier error. Revoke and delete both set only
 * the confirmation target, so this class does not tell them apart.
 */
package com.caldavia.sucha.ui.authz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class AuthzEntryItemContent(
    private val items: List<AuthzEntry>,
    private val nowMs: MutableState<Long>,
    private val granting: MutableState<Boolean>,
    private val actionBusy: MutableState<Boolean>,
    private val grantTarget: MutableState<AuthzEntry?>,
    private val selectedDays: MutableIntState,
    private val grantError: MutableState<String?>,
    private val confirmTarget: MutableState<AuthzEntry?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val e = items[index]
        val now = nowMs.value
        AuthzEntryCard(
            entry = e,
            nowMs = now,
            actionBusy = granting.value || actionBusy.value,
            onGrant = {
                grantTarget.value = e
                selectedDays.intValue = 1
                grantError.value = null
            },
            onRevoke = { confirmTarget.value = e },
            onDelete = { confirmTarget.value = e }
        )
    }
}
