/*
 * Wraps one entry and its shared prompt state into a function object that forwards each selected
 * entry, with that same state, to onEntrySelected.
 */
package com.caldavia.sucha.ui.authz

import androidx.compose.runtime.MutableState

internal class AuthzPromptEntryAction(
    private val entry: AuthzEntry,
    private val onRefused: (AuthzEntry) -> Unit,
    private val pending: MutableState<AuthzEntry?>,
    private val errorText: MutableState<String?>,
    private val mutedIds: MutableState<Set<Long>>,
) : (AuthzEntry) -> Unit {
    override fun invoke(next: AuthzEntry) = onEntrySelected(entry, onRefused, pending, errorText, mutedIds, next)
}
