/*
 * Registers four Compose destinations on the navigation graph and connects each screen's callbacks
 * to NavController calls. orderSn values travel between destinations as query arguments: they are
 * encoded with Uri.encode before navigating and read back with an empty-string default. The order
 * detail page links to logistics, review, a goods page and the support chat. Every screen here
 * goes back by popping the back stack.
 */
package com.caldavia.sucha.ui.mall2

import android.net.Uri
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.caldavia.sucha.ui.kefu2.Kefu2Screen

/** mall2 路由：订单详情、物流、评价与 kefu2 客服页。 */
fun NavGraphBuilder.registerMall2(nav: NavController) {

    // Both arguments are optional query parameters, so a route like
    // "mall2/order-detail?orderSn=A1" still matches and gives id 0.
    composable(
        route = "mall2/order-detail?id={id}&orderSn={orderSn}",
        arguments = listOf(
            navArgument("id") { type = NavType.LongType; defaultValue = 0L },
            navArgument("orderSn") { type = NavType.StringType; defaultValue = "" },
        ),
    ) { entry ->
        val orderId = entry.arguments?.getLong("id") ?: 0L
        // A missing or null orderSn becomes "", so the screen never receives null.
        val orderSn = entry.arguments?.getString("orderSn").orEmpty()
        Mall2OrderDetailScreen(
            orderId = orderId,
            orderSn = orderSn,
            onBack = { nav.popBackStack() },
            onOpenLogistics = { sn -> nav.navigate("mall2/logistics?orderSn=${Uri.encode(sn)}") },
            onOpenGoods = { pid -> nav.navigate("mall/detail?id=$pid") },
            onOpenReview = { sn -> nav.navigate("mall2/review?orderSn=${Uri.encode(sn)}") },
            onOpenKefu = { nav.navigate("im/kefu") },
        )
    }

    // Opened from the order detail screen; if no orderSn is given, the screen gets "".
    composable(
        route = "mall2/logistics?orderSn={orderSn}",
        arguments = listOf(navArgument("orderSn") { type = NavType.StringType; defaultValue = "" }),
    ) { entry ->
        val orderSn = entry.arguments?.getString("orderSn").orEmpty()
        Mall2LogisticsScreen(
            orderSn = orderSn,
            onBack = { nav.popBackStack() },
            onOpenKefu = { nav.navigate("im/kefu") },
        )
    }

    composable(
        route = "mall2/review?orderSn={orderSn}",
        arguments = listOf(navArgument("orderSn") { type = NavType.StringType; defaultValue = "" }),
    ) { entry ->
        val orderSn = entry.arguments?.getString("orderSn").orEmpty()
        Mall2OrderReviewScreen(
            orderSn = orderSn,
            onBack = { nav.popBackStack() },
            onOpenKefu = { nav.navigate("im/kefu") },
        )
    }

    // This route takes no arguments. Its URL callback encodes both url and title so that
    // characters such as & or ? inside the link stay within the url parameter.
    composable("kefu2") {
        Kefu2Screen(
            onBack = { nav.popBackStack() },
            // 链接在 web 页中打开，标题为「在线客服」。
            onOpenUrl = { url -> nav.navigate("web?url=${Uri.encode(url)}&title=${Uri.encode("在线客服")}") },
        )
    }
}
