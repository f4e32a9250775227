/*
 * Hosts FenceScreen as a navigation destination whose back callback pops the shared controller's
 * stack.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.fence.FenceScreen

/** 围栏页 */
internal class FenceEntry(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // popBackStack returns false and pops nothing when there is no entry to remove.
        FenceScreen(onBack = { nav.popBackStack() })
    }
}
