/*
 * Shows a generic placeholder screen titled from the back-stack arguments, and going back pops the
 * navigation stack.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.common.PlaceholderScreen

internal class PlaceholderRoute(val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing, empty or whitespace-only title is replaced by the generic default label, so
        // the screen always gets a non-blank title.
        val title = backStackEntry.arguments?.getString("title")?.takeIf { it.isNotBlank() } ?: "功能"
        PlaceholderScreen(title = title, onBack = { nav.popBackStack() })
    }
}
