/*
 * Builds the main destination's content by turning each MainScreen callback into a navigation call
 * on the given NavHostController.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.main.MainScreen

internal fun mainRouteContent(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MainScreen(
        onOpenPlaceholder = { title -> nav.navigate("placeholder?title=${Uri.encode(title)}") },
        onOpenRoute = { route -> nav.navigate(route) },
        onOpenLogin = { openLogin(nav) },
        // Clears the whole back stack before showing the login screen
        onLoggedOut = { nav.navigate("login") { popUpTo(0) { inclusive = true } } },
        onOpenKefu = { nav.navigate("im/kefu") },
    )
}
