/*
 * Shows the location history screen for a type taken from the route, and maps its back, login and
 * vip callbacks onto the held navigation controller.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.caldavia.sucha.ui.query.LocationHistoryScreen

/**
 * 位置历史页面
 *
 * 类型取自路由参数 "type"，缺省为 1
 */
class LocationHistoryRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Bundle.getInt gives 0 for a missing key, so the fallback of 1 applies only when the
        // entry has no arguments bundle at all.
        val type = entry.arguments?.getInt("type") ?: 1
        LocationHistoryScreen(type = type, onBack = {
            nav.popBackStack()
        }, onOpenLogin = {
            openLogin(nav)
        }, onOpenVip = {
            nav.navigate("vip")
        })
    }
}
