/*
 * Hosts SettingsScreen as a navigation destination with a back callback that pops the shared
 * controller's stack.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.settings.SettingsScreen

/** 系统设置页 */
internal class SettingsEntry(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Leaving settings goes back to the entry below it.
        SettingsScreen(onBack = { nav.popBackStack() })
    }
}
