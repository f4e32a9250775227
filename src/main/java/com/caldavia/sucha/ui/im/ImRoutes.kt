/*
 * Registers the two IM navigation destinations: a chat screen whose optional query arguments carry
 * a peer's id, nickname and avatar, and a conversation list that opens that chat plain or for a
 * chosen peer. Both screens pop the stack on back and navigate to "login" when needed.
 */
package com.caldavia.sucha.ui.im

import android.net.Uri
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

/**
 * IM 路由注册：聊天页 + 会话列表页。
 */
fun NavGraphBuilder.registerIm(nav: NavController) {
    // Absent query arguments fall back to 0L and empty strings, so navigating to bare "im/kefu"
    // opens the chat with those defaults.
    composable(
        "im/kefu?userId={userId}&nickName={nickName}&avatar={avatar}",
        arguments = listOf(
            navArgument("userId") { type = NavType.LongType; defaultValue = 0L },
            navArgument("nickName") { type = NavType.StringType; defaultValue = "" },
            navArgument("avatar") { type = NavType.StringType; defaultValue = "" },
        ),
    ) { entry ->
        KefuChatScreen(
            onBack = { nav.popBackStack() },
            onNeedLogin = { nav.navigate("login") },
            onOpenList = { nav.navigate("im/conversations") },
            kefuUserId = entry.arguments?.getLong("userId") ?: 0L,
            nickName = entry.arguments?.getString("nickName") ?: "",
            avatar = entry.arguments?.getString("avatar") ?: "",
        )
    }
    composable("im/conversations") {
        // The peer callback URI-encodes name and avatar so characters such as & or = cannot split
        // the chat route's query.
        ConversationListScreen(
            onBack = { nav.popBackStack() },
            onOpenKefu = { nav.navigate("im/kefu") },
            onOpenPeer = { uid, name, avatar ->
                nav.navigate(
                    "im/kefu?userId=$uid&nickName=${Uri.encode(name)}&avatar=${Uri.encode(avatar)}"
                )
            },
            onNeedLogin = { nav.navigate("login") },
        )
    }
}
