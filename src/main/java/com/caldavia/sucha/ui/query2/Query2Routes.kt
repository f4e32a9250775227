/*
 * Registers the query2 destinations on a navigation graph, wiring each screen's callbacks to the
 * shared NavController so that back pops and other actions push routes. The online-state history
 * screen packs a record's fields into an encoded query string for the result route, which reads
 * the arguments back and decodes them. The notice route carries a Long id.
 */
package com.caldavia.sucha.ui.query2

import android.net.Uri
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.composable

// Route arguments may still arrive percent-encoded; decode them only in that case.
private fun decodeArg(value: String): String {
    // Only values containing '%' go through Uri.decode; for example "a%20b" becomes "a b", while a
    // value with no '%' is returned unchanged.
    return if (value.contains('%')) {
        Uri.decode(value)
    } else {
        value
    }
}

/**
 * Must be called inside a NavHost graph builder; every callback closes over the same nav instance.
 */
fun NavGraphBuilder.registerQuery2(nav: NavController) {
    composable("query2/all") {
        // Whatever route string the screen emits is passed straight to navigate.
        Query2AllFeaturesScreen(
            onBack = { nav.popBackStack() },
            onOpenRoute = { route -> nav.navigate(route) },
        )
    }
    // onRequireLogin pushes "login" without popping, so this screen stays on the back stack beneath
    // it.
    composable("query2/defaulter") {
        DefaulterQueryScreen(
            onBack = { nav.popBackStack() },
            onOpenHistory = { nav.navigate("query2/defaulter/history") },
            onRequireLogin = { nav.navigate("login") },
        )
    }
    composable("query2/defaulter/history") {
        DefaulterHistoryScreen(
            onBack = { nav.popBackStack() },
            onRequireLogin = { nav.navigate("login") },
        )
    }
    composable("query2/online-state/history") {
        // Each field is encoded with Uri.encode so characters such as '&', '=' or '?' in a value
        // cannot split the query string.
        OnlineStateHistoryScreen(
            onBack = { nav.popBackStack() },
            onRequireLogin = { nav.navigate("login") },
            onOpenDetail = { record ->
                nav.navigate(
                    "query2/online-state/result" +
                            "?phone=${Uri.encode(record.phone)}" +
                            "&state=${Uri.encode(record.stateText)}" +
                            "&color=${Uri.encode(record.stateColor)}" +
                            "&time=${Uri.encode(record.createTime)}"
                )
            },
        )
    }
    // Every argument defaults to an empty string, so a missing parameter reaches the screen as ""
    // rather than null.
    composable(
        route = "query2/online-state/result?phone={phone}&state={state}&color={color}&time={time}",
        arguments = listOf(
            navArgument("phone") { type = NavType.StringType; defaultValue = "" },
            navArgument("state") { type = NavType.StringType; defaultValue = "" },
            navArgument("color") { type = NavType.StringType; defaultValue = "" },
            navArgument("time") { type = NavType.StringType; defaultValue = "" },
        ),
    ) { backStackEntry ->
        OnlineStateResultScreen(
            phone = decodeArg(backStackEntry.arguments?.getString("phone").orEmpty()),
            stateText = decodeArg(backStackEntry.arguments?.getString("state").orEmpty()),
            stateColorHex = decodeArg(backStackEntry.arguments?.getString("color").orEmpty()),
            queryTime = decodeArg(backStackEntry.arguments?.getString("time").orEmpty()),
            onBack = { nav.popBackStack() },
        )
    }
    // A missing noticeId gives 0L, both from the argument default and from the elvis fallback.
    composable(
        route = "query2/notice?noticeId={noticeId}",
        arguments = listOf(
            navArgument("noticeId") { type = NavType.LongType; defaultValue = 0L },
        ),
    ) { backStackEntry ->
        NoticeDetailScreen(
            noticeId = backStackEntry.arguments?.getLong("noticeId") ?: 0L,
            onBack = { nav.popBackStack() },
            onRequireLogin = { nav.navigate("login") },
        )
    }
}
