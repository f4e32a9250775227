/*
 * Shows the goods list in "collect" mode under a fixed title, ignoring the back-stack arguments.
 * Its callbacks pop the stack or push a goods detail route.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mall.GoodsListScreen

internal class CollectRoute(val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The goods id is put into the detail route's query string with no encoding.
        GoodsListScreen(
            mode = "collect",
            title = "我的收藏",
            onBack = { nav.popBackStack() },
            onOpenGoods = { id -> nav.navigate("mall/detail?id=$id") },
        )
    }
}
