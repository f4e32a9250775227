/*
 * Builds the phone-place query destination's content. Its history button opens the shared query
 * history route with type 1 and a fixed title.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.query.PhonePlaceScreen

internal fun phonePlaceRouteContent(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PhonePlaceScreen(
        onBack = { nav.popBackStack() },
        onOpenHistory = { nav.navigate("query/history?type=1&title=${Uri.encode("号码检测记录")}") },
        onOpenLogin = { openLogin(nav) },
    )
}
