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
        // Missing arguments become empty strings; both values are percent-decoded here, so callers
        // pass them encoded.
        val url = Uri.decode(backStackEntry.arguments?.getString("url") ?: "")
        val title = Uri.decode(backStackEntry.arguments?.getString("title") ?: "")
        WebScreen(url = url, title = title, onBack = { nav.popBackStack() })
    }
}
