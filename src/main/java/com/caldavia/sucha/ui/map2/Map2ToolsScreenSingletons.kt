/*
 * Holds one shared composable lambda that draws a pulsing cyan "HUD READY" status pill for reuse.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.Composable
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.theme.SuchaCyan

internal val toolsHudReadyPill: @Composable () -> Unit =
    { StatusPill(text = "HUD READY", color = SuchaCyan, pulse = true) }
