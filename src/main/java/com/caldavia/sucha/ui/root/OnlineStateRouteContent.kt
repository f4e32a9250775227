/*
 * Builds the online-state query destination's content: back pops the stack, history opens a fixed
 * route with no arguments, and login goes through openLogin.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.query.OnlineStateScreen

/**
 * Each call returns a new lambda that captures nav, which is then used as a destination's content.
 */
internal fun onlineStateRouteContent(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    OnlineStateScreen(
        onBack = { nav.popBackStack() },
        onOpenHistory = { nav.navigate("query2/online-state/history") },
        onOpenLogin = { openLogin(nav) },
    )
}
