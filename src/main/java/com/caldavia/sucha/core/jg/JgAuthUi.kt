/*
 * Copies three images from the app's assets into a cache subfolder, then builds a JVerifyUIConfig
 * that points at those files and registers it with JVerificationInterface as the custom
 * authorization page. The apply method drives the whole flow, and copyAsset does each copy,
 * returning the file's absolute path or null. Any throwable during setup is caught and logged, so
 * a failure leaves the SDK's own page in place.
 */
package com.caldavia.sucha.core.jg

import android.content.Context
import android.util.Log
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import java.io.File
import java.io.FileOutputStream

/**
 * 极光「一键登录（本机号码验证）」授权页的自定义 UI。
 * 若应用失败（资源缺失 / API 异常），只记日志，继续使用极光默认授权页。
 *
 * 图片资源：
 *  - 背景：assets/jg/auth_bg.png
 *  - 登录按钮：assets/jg/btn.png
 *  - 返回图标：assets/jg/back.png
 */
internal object JgAuthUi {

    private const val TAG = "JgAuthUi"

    fun apply(context: Context) {
        // Holds the object's lock, so two concurrent calls cannot write the same cache files at
        // once.
        synchronized(this) {
        try {
            val app = context.applicationContext
            val dir = File(app.cacheDir, "jgauth")
            // The boolean result is ignored; if the folder cannot be created, the copies below
            // fail and return null paths.
            dir.mkdirs()

            // Each copy overwrites the cached file on every call, and a failed copy yields null,
            // which is still passed to the builder.
            val bgPath = copyAsset(app, "jg/auth_bg.png", File(dir, "auth_bg.png"))
            val btnPath = copyAsset(app, "jg/btn.png", File(dir, "btn.png"))
            val backPath = copyAsset(app, "jg/back.png", File(dir, "back.png"))

            val config = JVerifyUIConfig.Builder()
                .setDimensionUnit(1)
                // —— 全局 ——
                .setAuthBGImgPath(bgPath)
                .setNavTransparent(true)
                .setNavText("")
                .setNavReturnImgPath(backPath)
                .setNavReturnBtnWidth(22)
                .setNavReturnBtnHeight(22)
                .setStatusBarDarkMode(true)
                .setNavBarDarkMode(true)
                .setLogoHidden(true)
                // —— 号码 ——
                .setNumberColor(0xFF07182B.toInt())
                .setNumberSize(30)
                .setNumberTextBold(true)
                .setNumFieldOffsetY(250)
                // —— slogan ——
                .setSloganTextColor(0xFF6B8AA8.toInt())
                .setSloganTextSize(11)
                // —— 登录按钮 ——
                .setLogBtnImgPath(btnPath)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xFFFFFFFF.toInt())
                .setLogBtnTextSize(17)
                .setLogBtnTextBold(true)
                .setLogBtnWidth(300)
                .setLogBtnHeight(52)
                .setLogBtnOffsetY(334)
                // —— 隐私条款 —— 居中在按钮下方
                .setAppPrivacyColor(0xFF6B8AA8.toInt(), 0xFF0A84FF.toInt())
                .setPrivacyTextSize(11)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyOffsetY(150)
                .setPrivacyMarginL(24)
                .setPrivacyMarginR(24)
                // privacyState=true + 隐藏复选框 → 默认已同意
                .setPrivacyCheckboxHidden(true)
                .setPrivacyState(true)
                .build()

            JVerificationInterface.setCustomUIWithConfig(config)
            Log.i(TAG, "自定义授权页 UI 已应用（新浅色科技风；privacyState=true）")
        } catch (t: Throwable) {
            Log.w(TAG, "自定义授权页 UI 应用失败（继续用默认页）：${t.message}")
        }
        }
    }

    /** 把 assets/<assetPath> 拷贝到 [target]，返回绝对路径；失败返回 null。 */
    private fun copyAsset(context: Context, assetPath: String, target: File): String? = try {
        val am = context.assets
        am.open(assetPath).use { input ->
            java.io.FileOutputStream(target).use { output -> input.copyTo(output) }
        }
        // Reached only after both streams have closed, so the returned path names a fully written
        // file.
        target.absolutePath
    } catch (_: Throwable) { null }
}
