/*
 * Places the refund screen into navigation; its single back callback pops the controller's back
 * stack, and the entry argument is not read.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mine.RefundScreen

internal class RefundScreenRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        RefundScreen(
            onBack = { nav.popBackStack() },
        )
    }
}
