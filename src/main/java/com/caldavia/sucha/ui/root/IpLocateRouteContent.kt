/*
 * Builds the IP-locate destination's content, where the screen's back action pops the back stack
 * and its login request goes through openLogin.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.query.IpLocateScreen

internal fun ipLocateRouteContent(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    IpLocateScreen(onBack = { nav.popBackStack() }, onOpenLogin = { openLogin(nav) })
}
