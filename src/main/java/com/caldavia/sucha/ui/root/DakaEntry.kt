/*
 * Hosts DakaScreen as a destination, mapping back to a stack pop and its records action to the
 * daka/records route.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.daka.DakaScreen

/** 打卡 */
internal class DakaEntry(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Records opens above this entry, so going back from it returns here.
        DakaScreen(
            onBack = { nav.popBackStack() },
            onOpenRecords = { nav.navigate("daka/records") },
        )
    }
}
