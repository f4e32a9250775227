/*
 * Builds the VIP destination's content: back pops the stack, login goes through openLogin, and the
 * agreement link opens agreement 4.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.vip.VipScreen

internal fun vipRouteContent(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    VipScreen(
        onBack = { nav.popBackStack() },
        onLogin = { openLogin(nav) },
        onOpenAgreement = { nav.navigate("agreement/4?title=${Uri.encode("会员服务协议")}") },
    )
}
