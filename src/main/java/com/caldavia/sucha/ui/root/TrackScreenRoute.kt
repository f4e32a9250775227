/*
 * Shows the tracking screen, with back popping the back stack, and passes the same controller to
 * openLogin whenever the screen signals that authentication is needed.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.query.TrackScreen

internal class TrackScreenRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        TrackScreen(
            onBack = { nav.popBackStack() },
            onNeedAuth = { openLogin(nav) },
        )
    }
}
