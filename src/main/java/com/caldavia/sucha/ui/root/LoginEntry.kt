/*
 * Hosts LoginScreen, going to main after login and opening agreement routes that carry an encoded
 * title.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.ui.login.LoginScreen

/** 登录页 */
internal class LoginEntry(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Success navigates only if Session.isLoggedIn holds, and popUpTo(0) inclusive clears the
        // stack so back cannot return to login. Uri.encode keeps titles such as "A&B" from
        // breaking the query.
        LoginScreen(
            onLoginSuccess = { if (Session.isLoggedIn) nav.navigate("main") { popUpTo(0) { inclusive = true } } },
            onOpenAgreement = { treaty, title -> nav.navigate("agreement/$treaty?title=${Uri.encode(title)}") },
        )
    }
}
