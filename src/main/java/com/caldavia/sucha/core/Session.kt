/*
 * Keeps the login token and the raw user-info JSON in private preferences, reading and writing
 * them on each property access. The user getters decode that JSON again on every call.
 */
package com.caldavia.sucha.core

import android.content.Context
import android.content.SharedPreferences
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.UserInfo

/**
 * 全局登录会话单例。SharedPreferences 本地持久化 token + 用户信息。
 */
object Session {

    private const val PREFS = "sucha_session"
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Throws NullPointerException if init has not run.
     */
    private val prefs: SharedPreferences
        get() = appContext!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    var token: String
        get() = prefs.getString("token", "") ?: ""
        set(value) = prefs.edit().putString("token", value).apply()

    var userInfoJson: String
        get() = prefs.getString("userInfo", "") ?: ""
        set(value) = prefs.edit().putString("userInfo", value).apply()

    val isLoggedIn: Boolean get() = token.isNotEmpty()

    /**
     * Blank or undecodable JSON gives null, which getUserId turns into 0 and isVip into false.
     */
    fun userInfo(): UserInfo? = runCatching {
        if (userInfoJson.isBlank()) null else Api.rawJson.decodeFromString<UserInfo>(userInfoJson)
    }.getOrNull()

    fun getUserId(): Long = userInfo()?.id ?: 0L

    /** UserInfo.isVip 大于 0 视为 VIP。 */
    fun isVip(): Boolean = (userInfo()?.isVip ?: 0) > 0

    fun saveLogin(newToken: String) {
        token = newToken
    }

    /**
     * Removes every key in this preferences file, including both token and user info, so
     * isLoggedIn becomes false.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }
}
