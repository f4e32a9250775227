/*
 * Suspend action with the same captured states as LoadPointsEffect. It forwards them in the same
 * order to loadPoints with true as the last argument, so invoking either class runs loadPoints
 * with identical arguments.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class LoadPointsRetry(
  private val refreshing: MutableState<Boolean>,
  private val allPoints: MutableState<List<TrackRow>>,
  private val initialLoading: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val onRequireLogin: () -> Unit,
  private val context: Context,
  private val visibleCount: MutableIntState,
  private val selected: MutableState<TrackRow?>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = loadPoints(refreshing, allPoints,
      initialLoading, error, onRequireLogin, context, visibleCount, selected, true)
}
