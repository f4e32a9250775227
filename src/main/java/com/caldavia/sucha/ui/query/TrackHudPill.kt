/*
 * Shows a count pill in SuchaCyan. While fewer rows are visible than are loaded it reads visible /
 * total, and otherwise it shows only the total with a unit suffix. It is skipped when the flags
 * report no change and the composer is skipping.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.caldavia.sucha.ui.theme.SuchaCyan

internal class TrackHudPill(
  private val visiblePoints: List<TrackRow>,
  private val allPoints: MutableState<List<TrackRow>>
) : Function2<Composer, Int, Unit> {
  override fun invoke(p1: Composer, p2: Int) {
    if (((p2 and 3) != 2) || (!p1.skipping)) {
      if (isTraceInProgress()) {
        traceEventStart(-1564175773,p2, -1, "com.caldavia.sucha.ui.query.TrackScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TrackScreen.kt:347)")
      }
      // visiblePoints is the list captured at construction, but allPoints is read live. For
      // example, 50 visible of 120 gives "50 / 120", and 120 of 120 gives the total alone.
      HudStatePill(
        if (visiblePoints.size < (allPoints.value.size)) {
          "${visiblePoints.size} / ${allPoints.value.size}"
        } else {
          "${allPoints.value.size} 个"
        },
        SuchaCyan,
        null,
        false,
        p1,
        3072,
        4
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      p1.skipToGroupEnd()
    }
  }
}
