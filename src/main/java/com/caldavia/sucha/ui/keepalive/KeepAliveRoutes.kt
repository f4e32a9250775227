/*
 * Registers the keep-alive screen under its route. Back pops the stack, and login navigates to the
 * login route.
 */
package com.caldavia.sucha.ui.keepalive

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

const val ROUTE_KEEPALIVE = "keepalive"

fun NavGraphBuilder.registerKeepAlive(nav: NavController) {
    composable(ROUTE_KEEPALIVE) {
        KeepAliveScreen(
            onBack = { nav.popBackStack() },
            onLogin = { nav.navigate("login") },
        )
    }
}
