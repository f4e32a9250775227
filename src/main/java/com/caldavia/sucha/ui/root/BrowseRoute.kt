/*
 * Shows the goods list in "browse" mode under a fixed title, ignoring the back-stack arguments.
 * The controller is used only to go back or to push a goods detail route.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mall.GoodsListScreen

internal class BrowseRoute(val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The goods id is put into the detail route's query string as it is, with no encoding.
        GoodsListScreen(
            mode = "browse",
            title = "浏览足迹",
            onBack = { nav.popBackStack() },
            onOpenGoods = { id -> nav.navigate("mall/detail?id=$id") },
        )
    }
}
