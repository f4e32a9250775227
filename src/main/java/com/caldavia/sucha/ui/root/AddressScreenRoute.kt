/*
 * Shows the address screen in pick mode inside navigation, and returns to the previous destination
 * by popping the back stack when the user goes back.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mall.AddressScreen

internal class AddressScreenRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        AddressScreen(
            onBack = { nav.popBackStack() },
            pickMode = true,
        )
    }
}
