package com.caldavia.sucha.ui.mine

import android.content.Context
import android.content.Intent
import com.caldavia.sucha.ui.common.toast

/** Opens the system share sheet with the app's share text, the same text the Mine tab shares. */
fun shareAppToFriend(context: Context) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, "Sucha查询定位软件")
    }
    runCatching { context.startActivity(Intent.createChooser(send, "分享好友").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        .onFailure { toast(context, "无法打开分享") }
}
