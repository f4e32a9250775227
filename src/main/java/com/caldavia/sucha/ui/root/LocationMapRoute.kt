package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.caldavia.sucha.ui.query.LocationMapScreen

/**
 * 位置地图页面
 */
class LocationMapRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // demo/location: passes demo = true explicitly, while LocationMapFalseRoute (location/map)
        // relies on the parameter's default.
        LocationMapScreen(onBack = {
            nav.popBackStack()
        }, demo = true)
    }
}
