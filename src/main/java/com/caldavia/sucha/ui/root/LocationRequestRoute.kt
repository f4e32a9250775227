/*
 * Hosts the location request screen and ties each of its callbacks to a navigation action on the
 * held controller, passing the route's type to both the screen and the history route.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.caldavia.sucha.ui.query.LocationRequestScreen

/**
 * 位置请求页面
 *
 * 类型取自路由参数 "type"，缺省为 1
 */
class LocationRequestRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // getInt yields 0 for an absent key, so 1 is used only when there is no arguments bundle.
        val type = entry.arguments?.getInt("type") ?: 1
        // The type goes into the history query string, so type 2 opens
        // query/location-history?type=2; the privacy title is URI-encoded to stay a single query
        // value.
        LocationRequestScreen(type = type, onBack = {
            nav.popBackStack()
        }, onOpenLogin = {
            openLogin(nav)
        }, onOpenVip = {
            nav.navigate("vip")
        }, onOpenHistory = {
            nav.navigate("query/location-history?type=$type")
        }, onOpenPrivacy = {
            nav.navigate("agreement/3?title=" + Uri.encode("隐私条款"))
        }, onOpenMap = {
            nav.navigate("location/map")
        })
    }
}
