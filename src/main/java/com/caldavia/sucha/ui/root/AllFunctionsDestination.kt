/*
 * Connects the all-functions screen to navigation: invoking an instance as a composable gives the
 * screen a back action that pops the stack and a navigator for its routes.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.home.AllFunctionsScreen

/** 全部功能：返回 / 按 route 跳转。 */
internal class AllFunctionsDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Routes coming from the screen are passed to navigate unchanged.
        AllFunctionsScreen(
            onBack = { nav.popBackStack() },
            onNavigate = { route -> nav.navigate(route) },
        )
    }
}
