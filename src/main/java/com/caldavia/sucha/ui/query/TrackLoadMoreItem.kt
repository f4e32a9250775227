/*
 * Draws the footer item of the track list. While some loaded points are hidden it shows a
 * clickable line with the remaining count that raises visibleCount. Once all points are shown it
 * draws a footer with the total, but only when there are more than 50. It reads allPoints live but
 * compares it against the visiblePoints list it was built with.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaCyan

internal class TrackLoadMoreItem(
  private val visiblePoints: List<TrackRow>,
  private val allPoints: MutableState<List<TrackRow>>,
  private val visibleCount: MutableIntState
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
    if (((p3 and 17) != 16) || (!p2.skipping)) {
      if (isTraceInProgress()) {
        traceEventStart(-2029353423,p3, -1, "com.caldavia.sucha.ui.query.TrackScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TrackScreen.kt:388)")
      }
      // Hidden points exist only while the visible list is shorter than the loaded one. For
      // example, 50 visible of 120 puts 70 in the label.
      if (visiblePoints.size < (allPoints.value.size)) {
        p2.startReplaceGroup(-6149806)
        p2.startReplaceGroup(969649397)
        // Each click reveals 50 more points, capped at the total count
        val it = p2.rememberedValue()
        // The lambda is remembered once with no change key, yet it still sees new totals because
        // it reads visibleCount and allPoints when clicked. For example, 50 of 120 goes to 100 and
        // then to 120, not 150.
        val onLoadMore = if (it == Composer.Empty) {
          { visibleCount.intValue = (visibleCount.intValue + 50).coerceAtMost(allPoints.value.size) }
            .also(p2::updateRememberedValue)
        } else it as () -> Unit
        p2.endReplaceGroup()
        Text("加载更多轨迹点（剩余 ${allPoints.value.size -
            visiblePoints.size} 个）",
          Modifier.fillMaxWidth().clickable(onClick = onLoadMore).padding(vertical = 12.dp),
          SuchaCyan,
          14.sp,
          null,
          null,
          null,
          0L,
          null,
          TextAlign.Center,
          19.5.sp,
          0,
          false,
          0,
          0,
          null,
          null,
          p2,
          3072,
          6,
          129520
        )
        p2.endReplaceGroup()
      } else {
        // With 50 or fewer points no footer text is drawn, and only an empty replace group is
        // emitted.
        if (allPoints.value.size > 50) {
          p2.startReplaceGroup(-5304126)
          TrackFooterText("已显示全部 ${allPoints.value.size} 个轨迹点", p2, 0)
          p2.endReplaceGroup()
        } else {
          p2.startReplaceGroup(-5197455)
          p2.endReplaceGroup()
        }
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      p2.skipToGroupEnd()
    }
  }
}
