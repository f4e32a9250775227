/*
 * Connects the goods detail screen to navigation by reading the goods id from the back stack entry
 * and turning the screen's callbacks into pops, route changes or a direct-purchase draft.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mall.DraftItem
import com.caldavia.sucha.ui.mall.GoodsDetailScreen
import com.caldavia.sucha.ui.mall.MallDraft

/** 商品详情：返回 / 登录 / 客服 / 立即购买（写入直购草稿后进入建单页）。 */
internal class GoodsDetailDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // If the argument bundle or the id is missing, the id becomes 0L.
        val id = entry.arguments?.getLong("id") ?: 0L
        // Buy now builds a DraftItem from the chosen item, SKU and quantity, stores it with
        // MallDraft.direct and only then opens mall/create-order. If pic is blank, the first
        // gallery entry is used, so "a.jpg, b.jpg" gives "a.jpg".
        GoodsDetailScreen(
            goodsId = id,
            onBack = { nav.popBackStack() },
            onOpenLogin = { openLogin(nav) },
            onOpenKefu = { nav.navigate("im/kefu") },
            onBuyNow = { item, skuId, quantity ->
                MallDraft.direct(
                    DraftItem(
                        item.id,
                        skuId,
                        item.name,
                        "",
                        item.pic.ifBlank { item.gallery.substringBefore(',').trim() },
                        item.price,
                        item.originalPrice,
                        quantity,
                    ),
                )
                nav.navigate("mall/create-order")
            },
        )
    }
}
