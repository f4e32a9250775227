package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.caldavia.sucha.ui.query.LocationMapScreen

/**
 * 位置地图页面，第二个参数使用默认值
 */
class LocationMapFalseRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // demo is omitted, so LocationMapScreen's own default decides it, unlike
        // LocationMapRoute, which passes true.
        LocationMapScreen(onBack = {
            nav.popBackStack()
        })
    }
}
