/*
 * Shows the SOS screen, with back popping the back stack, and hands the same controller to
 * openLogin whenever the screen reports that login is needed.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.query.SosScreen

internal class SosScreenRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        SosScreen(
            onBack = { nav.popBackStack() },
            onRequireLogin = { openLogin(nav) },
        )
    }
}
