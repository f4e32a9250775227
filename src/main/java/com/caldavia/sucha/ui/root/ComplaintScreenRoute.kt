/*
 * Puts the complaint screen into navigation; its only callback, back, pops the controller's back
 * stack, and the entry argument is not read.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mine.ComplaintScreen

internal class ComplaintScreenRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        ComplaintScreen(
            onBack = { nav.popBackStack() },
        )
    }
}
