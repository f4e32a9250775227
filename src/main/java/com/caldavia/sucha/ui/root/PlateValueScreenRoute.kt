/*
 * Shows the plate valuation screen: back pops this entry, and a login request goes through the
 * shared openLogin helper with the held controller.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.caldavia.sucha.ui.query.PlateValueScreen

/**
 * 车牌估值页面
 */
class PlateValueScreenRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PlateValueScreen(onBack = {
            nav.popBackStack()
        }, onOpenLogin = {
            openLogin(nav)
        })
    }
}
