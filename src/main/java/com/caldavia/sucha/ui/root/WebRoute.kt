package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.web.WebScreen

internal class WebRoute(val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Missing arguments become empty strings; both values arrive already percent-decoded by
        // navigation, so callers pass them encoded once.
        val url = backStackEntry.arguments?.getString("url") ?: ""
        val title = backStackEntry.arguments?.getString("title") ?: ""
        WebScreen(url = url, title = title, onBack = { nav.popBackStack() })
    }
}
