/*
 * Returns a pulsing status pill: SYNCING in cyan while loading, GUARD ON in green otherwise.
 */
package com.caldavia.sucha.ui.fence

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGreen

/**
 * loading is read inside the lambda, so each composition uses its current value.
 */
internal fun fenceScreenStatusPill(
    loading: State<Boolean>,
): @Composable () -> Unit = {
  StatusPill(
      if (loading.value) "SYNCING" else "GUARD ON",
      color = if (loading.value) SuchaCyan else SuchaGreen,
      pulse = true,
  )
}
