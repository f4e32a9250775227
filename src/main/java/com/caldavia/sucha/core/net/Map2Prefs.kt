/*
 * Stores and reads one compass image URL in private SharedPreferences, always opened through the
 * application context.
 */
package com.caldavia.sucha.core.net

import android.content.Context
import android.content.SharedPreferences

/** 地图 2 组的 SharedPreferences 缓存（指南针图片地址） */
object Map2Prefs {

    private const val PREFS = "sucha_map2"
    private const val KEY_COMPASS = "compass_image"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A missing key returns an empty string, never null.
     */
    fun compassImage(context: Context): String = prefs(context).getString(KEY_COMPASS, "") ?: ""

    fun setCompassImage(context: Context, url: String) {
        // apply() writes to disk asynchronously, and the new value can be read straight away.
        prefs(context).edit().putString(KEY_COMPASS, url).apply()
    }
}
