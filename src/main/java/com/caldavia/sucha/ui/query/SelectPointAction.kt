/*
 * Click action that stores the captured row as the current selection, replacing any earlier one.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.runtime.MutableState

internal class SelectPointAction(
  private val point: TrackRow,
  private val selected: MutableState<TrackRow?>
) : Function0<Unit> {
  override fun invoke() {
    selected.value = point
  }
}
