/*
 * Hosts the cart screen and maps its callbacks onto navigation. Back and the go-shopping action
 * both pop the stack, login goes through openLogin, and checkout hands the chosen rows to
 * MallDraft before opening order creation.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mall.CartScreen
import com.caldavia.sucha.ui.mall.MallDraft

internal class CartRoute(val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The "mall/create-order" route carries no arguments, so the checkout rows reach it only
        // through the MallDraft.fromCart call made just before navigating.
        CartScreen(
            onBack = { nav.popBackStack() },
            onOpenLogin = { openLogin(nav) },
            onGoGoods = { nav.popBackStack() },
            onCheckout = { rows ->
                MallDraft.fromCart(rows)
                nav.navigate("mall/create-order")
            },
        )
    }
}
