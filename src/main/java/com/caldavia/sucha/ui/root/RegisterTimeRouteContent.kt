/*
 * Builds the register-time query destination's content. Its history button reuses the query
 * history route with type 3 and its own fixed title.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.query.RegisterTimeScreen

internal fun registerTimeRouteContent(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    RegisterTimeScreen(
        onBack = { nav.popBackStack() },
        onOpenHistory = { nav.navigate("query/history?type=3&title=${Uri.encode("入网时长记录")}") },
        onOpenLogin = { openLogin(nav) },
    )
}
