/*
 * Keeps the privacy agreement flag in private preferences and starts third-party SDK setup only
 * after agreement. setAgreed persists the flag, and initSdksAfterConsent starts WeChat at most
 * once per process.
 */
package com.caldavia.sucha.core

import android.content.Context
import android.content.SharedPreferences
import com.caldavia.sucha.core.wechat.WeChatAuth

/** 隐私协议 / 用户协议同意（首次启动弹窗）。 */
object PrivacyConsent {

    private const val PREF = "sucha_privacy"
    private const val KEY_AGREED = "agreed"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    /** 是否已同意（同意过就不再弹窗）。 */
    fun isAgreed(context: Context): Boolean = prefs(context).getBoolean(KEY_AGREED, false)

    fun setAgreed(context: Context) {
        prefs(context).edit().putBoolean(KEY_AGREED, true).apply()
    }

    // 三方 SDK（微信等）只在用户同意后才初始化。
    @Volatile
    private var sdksInited = false

    /** 用户同意后调用一次：初始化微信 SDK 等。全局单次（避免重复 init），可安全多次调用。 */
    @Synchronized
    fun initSdksAfterConsent(context: Context) {
        // The flag is set before the init attempt, so a WeChatAuth.init failure, which runCatching
        // swallows, is not retried in this process.
        if (sdksInited) return
        sdksInited = true
        runCatching { WeChatAuth.init(context.applicationContext) }
    }
}
