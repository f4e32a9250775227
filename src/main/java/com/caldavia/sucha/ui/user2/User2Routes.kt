/*
 * Registers navigation destinations for the profile, nickname, phone-binding, help, upgrade,
 * location-authorization and car-sale screens, and maps each screen's callbacks to NavController
 * actions. Back, save and bind callbacks pop the back stack. Links to other modules navigate by
 * route string to about, complaint, refund, login, query/plate-value or the web page route.
 */
package com.caldavia.sucha.ui.user2

import android.net.Uri
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.caldavia.sucha.ui.car2.CarSaleScreen

/**
 * Passed through Uri.encode before it goes into the web route's query, so its slashes and colons
 * don't break route matching.
 */
private const val USER2_KEFU_URL = "https://service.example/addons/kefu/index/index"

/**
 * User2 路由注册入口：聚合各子功能页的路由注册。
 *
 * 跨模块桥接（接入现有路由）：
 *  - 在线客服 → web 内嵌页（kefu 外链）
 *  - 关于我们 → about，投诉监督 → complaint，产品退款 → refund
 *  - 车辆寄售 → car2/sale
 *  - 查查车价 → query/plate-value
 */
fun NavGraphBuilder.registerUser2(nav: NavController) {
    // Rename and bind-phone are pushed on top of this screen, so when they pop the back stack the
    // user lands back here.
    composable("user2/profile") {
        UserProfileScreen(
            onBack = { nav.popBackStack() },
            onOpenRename = { nav.navigate("user2/rename") },
            onOpenBind = { nav.navigate("user2/bind-phone") },
            onRequireLogin = { nav.navigate("login") },
        )
    }
    composable("user2/rename") {
        RenameNicknameScreen(
            onBack = { nav.popBackStack() },
            onSaved = { nav.popBackStack() },
        )
    }
    composable("user2/bind-phone") {
        BindPhoneScreen(
            onBack = { nav.popBackStack() },
            onBound = { nav.popBackStack() },
        )
    }
    composable("user2/help") {
        HelpCenterScreen(
            onBack = { nav.popBackStack() },
            onOpenKefu = {
                nav.navigate(
                    "web?url=${Uri.encode(USER2_KEFU_URL)}&title=${Uri.encode("在线客服")}"
                )
            },
            onOpenAbout = { nav.navigate("about") },
            onOpenComplaint = { nav.navigate("complaint") },
            onOpenRefund = { nav.navigate("refund") },
        )
    }
    composable("user2/upgrade") {
        UpgradeScreen(
            onBack = { nav.popBackStack() },
            onOpenAbout = { nav.navigate("about") },
        )
    }
    composable("user2/location-auth") {
        // 返回退栈；完成后跳 login
        LocationAuthScreen(
            onBack = { nav.popBackStack() },
            onDone = { nav.navigate("login") },
        )
    }
    // Builds the same kefu web route as the help screen, so both must change together if the web
    // route's parameters change.
    composable("car2/sale") {
        CarSaleScreen(
            onBack = { nav.popBackStack() },
            onOpenPlateValue = { nav.navigate("query/plate-value") },
            onOpenKefu = {
                nav.navigate(
                    "web?url=${Uri.encode(USER2_KEFU_URL)}&title=${Uri.encode("在线客服")}"
                )
            },
        )
    }
}
