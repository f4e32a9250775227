/*
 * Builds the per-index renderer for a lazy fence list, showing each item as a FenceCard.
 */
package com.caldavia.sucha.ui.fence

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.caldavia.sucha.core.net.FenceItem
import com.caldavia.sucha.ui.common.toast

/**
 * index must be valid for items; the lambda passed to FenceCard calls vm.delete with that item's
 * fenceId and toasts any message it reports.
 */
fun fenceItemContent(
    items: List<FenceItem>,
    vm: FenceViewModel,
    context: Context,
): @Composable LazyItemScope.(kotlin.Int) -> Unit = { index ->
  val it = items[index]
  FenceCard(it, { vm.delete(it.fenceId) { msg -> toast(context, msg) } })
}
