/*
 * Shows the invoice screen as a navigation destination, with back mapped to popping the shared
 * controller's back stack; nothing else is wired.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mall.InvoiceScreen

internal class InvoiceScreenRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        InvoiceScreen(onBack = { nav.popBackStack() })
    }
}
