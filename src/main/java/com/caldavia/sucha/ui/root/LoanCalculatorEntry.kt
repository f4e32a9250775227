/*
 * Hosts LoanCalculatorScreen as a destination and gives it a back callback that pops the shared
 * controller's stack.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.tools.LoanCalculatorScreen

/** 贷款试算器 */
internal class LoanCalculatorEntry(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The screen receives no route arguments, only the back action.
        LoanCalculatorScreen(onBack = { nav.popBackStack() })
    }
}
