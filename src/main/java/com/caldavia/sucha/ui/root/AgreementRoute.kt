/*
 * Shows the agreement screen for a template type and page title read from the back-stack
 * arguments. Going back pops the navigation stack.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.web.AgreementScreen

internal class AgreementRoute(val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The fallback 3 applies only when the entry has no argument bundle at all, because
        // Bundle.getInt returns 0 for a bundle that lacks "id".
        val type = backStackEntry.arguments?.getInt("id") ?: 3
        // A missing, empty or whitespace-only title falls back to the default heading.
        val title = backStackEntry.arguments?.getString("title")?.takeIf { it.isNotBlank() } ?: "隐私条款"
        AgreementScreen(templateType = type, pageTitle = title, onBack = { nav.popBackStack() })
    }
}
