/*
 * Shows three profile rows separated by dividers. Tapping the WeChat row only shows a
 * not-yet-available toast. The account and ID rows are read-only.
 */
package com.caldavia.sucha.ui.user2

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.caldavia.sucha.core.net.User2UserInfo
import com.caldavia.sucha.ui.common.toast

/** 微信 / 登录账号 / 用户 ID 三行 */
@Composable
fun UserProfileRows(context: Context, u: User2UserInfo) {
    // Keying remember on context keeps the same click lambda across recompositions until context
    // changes.
    val onWxClick = remember(context) {
        { toast(context, "微信绑定暂未开放，敬请期待") }
    }
    User2Row(
        title = "微信",
        subtitle = "未绑定",
        onClick = onWxClick
    )
    User2Divider()
    User2Row(title = "登录账号", subtitle = u.userName.ifBlank { "-" }, showArrow = false)
    User2Divider()
    // A zero or negative userId is treated as missing and shown as a dash, like a blank user name.
    User2Row(
        title = "用户 ID",
        subtitle = if (u.userId > 0) u.userId.toString() else "-",
        showArrow = false
    )
}
