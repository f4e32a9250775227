package com.caldavia.sucha.ui.root

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mine.ViolationNoticeScreen

/**
 * This screen only offers back navigation, which pops this destination off the stack.
 */
internal class ViolationNoticeDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        ViolationNoticeScreen(
            onBack = { nav.popBackStack() }
        )
    }
}
