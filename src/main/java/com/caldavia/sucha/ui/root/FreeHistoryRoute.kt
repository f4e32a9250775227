/*
 * Reads a title and a record type from the back-stack arguments and shows the free query history
 * screen. Back and login are routed through the navigation controller.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.query.FreeHistoryScreen

internal class FreeHistoryRoute(val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing or blank title falls back to the default heading.
        val title = backStackEntry.arguments?.getString("title")?.takeIf { it.isNotBlank() } ?: "查询记录"
        // The fallback 1 applies only when there is no argument bundle; a bundle without "type"
        // gives 0 from getInt.
        val type = backStackEntry.arguments?.getInt("type") ?: 1
        FreeHistoryScreen(
            title = title,
            type = type,
            onBack = { nav.popBackStack() },
            onOpenLogin = { openLogin(nav) },
        )
    }
}
