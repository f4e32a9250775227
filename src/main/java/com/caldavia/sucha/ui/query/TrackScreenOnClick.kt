/*
 * Click action for the track screen. It hands every captured value to trackScreenOnClick in
 * constructor order: the context, the activity launcher, the coroutine scope, the list, loading,
 * error, selection, filter, login, count and query states, and the login callback. It holds no
 * state of its own, so each click passes the same state holders, whose current values may differ
 * between clicks.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class TrackScreenOnClick(
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val scope: CoroutineScope,
    private val refreshing: MutableState<Boolean>,
    private val allPoints: MutableState<List<TrackRow>>,
    private val initialLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val selected: MutableState<TrackRow?>,
    private val filter: MutableState<TrackFilter>,
    private val pendingLogin: MutableState<Boolean>,
    private val onRequireLogin: () -> Unit,
    private val visibleCount: MutableIntState,
    private val query: MutableState<String>
) : Function0<Unit> {
  override fun invoke() = trackScreenOnClick(context, launcher, scope, refreshing, allPoints,
      initialLoading, error, selected, filter, pendingLogin, onRequireLogin, visibleCount, query)
}
