/*
 * Shows the message center under a fixed title and routes its actions: back pops, a notice opens
 * query2/notice with its id, and authorization opens the list from AuthzRoute.list(0).
 */
package com.caldavia.sucha.ui.root

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.authz.AuthzRoute
import com.caldavia.sucha.ui.mine.MessageCenterScreen

internal class MessageCenterDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        MessageCenterScreen(
            titleText = "消息中心",
            onBack = { nav.popBackStack() },
            onOpenNotice = { noticeId -> nav.navigate("query2/notice?noticeId=$noticeId") },
            onOpenAuthz = { nav.navigate(AuthzRoute.list(0)) }
        )
    }
}
