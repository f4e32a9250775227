/*
 * Connects the guardian detail screen to navigation: back pops, query entries navigate to whatever
 * route string the screen supplies, and the recruit rule opens agreement 3 titled by name.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.tabs.GuardianDetailScreen

internal class GuardianDetailDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        GuardianDetailScreen(
            onBack = { nav.popBackStack() },
            onOpenQueryEntry = { route -> nav.navigate(route) },
            onOpenRecruitRule = { name -> nav.navigate("agreement/3?title=${Uri.encode(name)}") }
        )
    }
}
