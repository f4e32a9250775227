package com.caldavia.sucha.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Sets the status bar icon colour for the screen being shown: darkIcons = true gives dark icons
 * for the light pages, false gives light icons over a dark backdrop (camera preview, splash).
 */
@Composable
fun StatusBarAppearance(darkIcons: Boolean) {
    val view = LocalView.current
    SideEffect {
        val window = findActivity(view.context)?.window ?: return@SideEffect
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = darkIcons
    }
}
