/*
 * Places the order-creation screen in navigation, with routes for going back, picking an address
 * and finishing an order; the created order number is ignored.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mall.CreateOrderScreen

internal class CreateOrderScreenRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        CreateOrderScreen(
            onBack = { nav.popBackStack() },
            onPickAddress = { nav.navigate("mall/address") },
            onOrderSuccess = { _orderSn ->
                nav.navigate("mall/orders") {
                    // Clears every entry above "main" but keeps "main", so a stack of main, form
                    // and address becomes main then orders after success.
                    popUpTo("main") { inclusive = false }
                }
            },
        )
    }
}
