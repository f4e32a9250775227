/*
 * Reads three string arguments from the back stack entry and passes them, with a pop-back
 * callback, to CarReportScreen.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.car.CarReportScreen

/** 报告详情 */
internal class CarReportEntry(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing argument bundle or key gives an empty string instead of null, so a route
        // without orderSn still renders, with orderSn as "".
        val orderSn = entry.arguments?.getString("orderSn").orEmpty()
        val menuId = entry.arguments?.getString("menuId").orEmpty()
        val title = entry.arguments?.getString("title").orEmpty()
        // Values reach the screen exactly as read, with no trimming or checks.
        CarReportScreen(
            orderSn = orderSn,
            menuId = menuId,
            title = title,
            onBack = { nav.popBackStack() },
        )
    }
}
