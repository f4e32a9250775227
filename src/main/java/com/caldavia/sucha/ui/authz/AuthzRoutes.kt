/*
 * Registers the authorization list and request history destinations, each with one optional
 * integer query argument, and wires their screen callbacks to the NavController for going back,
 * login and the other routes shown.
 */
package com.caldavia.sucha.ui.authz

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

/**
 * Authorization module routes: the authz list (`authz/list?tab=N`) and the
 * request history (`authz/history?type=N`).
 */
fun NavGraphBuilder.registerAuthz(nav: NavController) {
    // The tab argument defaults to 0, so a bare "authz/list" opens the first tab.
    composable(
        route = "authz/list?tab={tab}",
        arguments = listOf(
            navArgument("tab") { type = NavType.IntType; defaultValue = 0 },
        ),
    ) { backStackEntry ->
        val tabIndex = backStackEntry.arguments?.getInt("tab") ?: 0
        AuthzListScreen(
            onTopBarBack = { nav.popBackStack() },
            onLoginRequired = { nav.navigate("login") },
            initialTabIndex = tabIndex,
            onHistoryClick = { type -> nav.navigate(AuthzRoute.history(type)) },
        )
    }

    // The history screen falls back to type 1 when the query omits type.
    composable(
        route = "authz/history?type={type}",
        arguments = listOf(
            navArgument("type") { type = NavType.IntType; defaultValue = 1 },
        ),
    ) { backStackEntry ->
        val type = backStackEntry.arguments?.getInt("type") ?: 1
        // The selected request type is inserted into the location route; for example, type 2
        // navigates to "query/location?type=2".
        RequestHistoryScreen(
            type = type,
            onBack = { nav.popBackStack() },
            onLoginRequired = { nav.navigate("login") },
            onVipRequired = { nav.navigate("vip") },
            onJumpToLocate = { requestType -> nav.navigate("query/location?type=$requestType") },
        )
    }
}
