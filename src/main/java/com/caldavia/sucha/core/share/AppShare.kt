package com.caldavia.sucha.core.share

import android.content.Context
import android.content.Intent

/** Invites someone to install the app through the system share sheet. */
object AppShare {
    fun shareInstall(context: Context): ShareResult {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "Sucha查询定位软件：安装注册后互相授权，即可查看彼此位置")
        }
        val chooser = Intent.createChooser(send, "分享给对方安装").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return runCatching { context.startActivity(chooser) }
            .fold({ ShareResult(true, "已打开分享，请选择发送给对方") }, { ShareResult(false, "分享失败，请稍后重试") })
    }
}
