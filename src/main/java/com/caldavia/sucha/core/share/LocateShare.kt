package com.caldavia.sucha.core.share

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Hands a text message to the phone's own SMS app. */
object LocateShare {
    fun sendSms(context: Context, mobile: String, content: String): ShareResult {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$mobile"))
            .putExtra("sms_body", content)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) == null) return ShareResult(false, "未找到短信应用")
        return runCatching { context.startActivity(intent) }
            .fold({ ShareResult(true, "已打开短信，请确认发送") }, { ShareResult(false, "打开短信失败") })
    }
}
