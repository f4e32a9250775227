/*
 * Hosts DakaRecordsScreen; back pops the stack, returning to DakaScreen when this page was opened
 * through its records action.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.daka.DakaRecordsScreen

/** 打卡记录 */
internal class DakaRecordsEntry(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The back callback is the only input passed to this screen.
        DakaRecordsScreen(onBack = { nav.popBackStack() })
    }
}
