/*
 * Shows the order list, opening on the tab given by the entry's "tab" argument, and sends a tapped
 * order's number to the order-detail route.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mall.OrderListScreen

internal class OrderListScreenRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        OrderListScreen(
            onBack = { nav.popBackStack() },
            onOrderClick = { sn ->
                nav.navigate("mall2/order-detail?orderSn=${Uri.encode(sn)}")
            },
            initialTab = entry.arguments?.getInt("tab") ?: 0,
        )
    }
}
