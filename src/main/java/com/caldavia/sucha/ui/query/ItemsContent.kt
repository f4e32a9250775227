/*
 * Draws one TrackRow of a lazy list by its index. It marks the row as selected when its point's
 * dedupeKey matches the one in the shared selected state, and gives TrackPointCard a click action
 * that stores the row in that state.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class ItemsContent(
  private val items: List<TrackRow>,
  private val selected: MutableState<TrackRow?>
) : Function4<LazyItemScope?, Int, Composer, Int, Unit> {
  override fun invoke(
    p1: LazyItemScope?,
    p2: Int,
    p3: Composer,
    p4: Int
  ) {
    sourceInformation(p3, "C152@7074L22:LazyDsl.kt#428nma")
    // Fold the scope and index change state into the changed flags
    var p4 = p4
    if ((p4 and 6) == 0) {
      p4 = p4 or (if (p3.changed(p1)) 4 else 2)
    }
    if ((p4 and 48) == 0) {
      p4 = (if (p3.changed(p2)) 32 else 16) or p4
    }
    // The body is skipped only when the masked flags equal 146 and the composer is skipping. For
    // example, p4 = 2 or 16 or 128 = 146 skips, while p4 = 34 after an index change redraws.
    if (((p4 and 147) != 146) || (!p3.skipping)) {
      if (isTraceInProgress()) {
        traceEventStart(-632812321,p4, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
      }
      val point = items[p2]
      p3.startReplaceGroup(-6563624)
      val selectedPoint = selected.value
      // When nothing is selected the left side is null, so the row matches only if its own key is
      // null too.
      val isSelected = selectedPoint?.point?.dedupeKey == point.point.dedupeKey
      p3.startReplaceGroup(969625733)
      val invalid = p3.changed(point)
      val it = p3.rememberedValue()
      // The click action is rebuilt only when the row changed or nothing is remembered yet, so an
      // unchanged row keeps the same lambda.
      val onClick = if (invalid || ((it == Composer.Empty))) {
        SelectPointAction(point, selected).also(p3::updateRememberedValue)
      } else it as Function0<Unit>
      p3.endReplaceGroup()
      TrackPointCard(point, isSelected, onClick, p3, 0)
      p3.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      p3.skipToGroupEnd()
    }
  }
}
