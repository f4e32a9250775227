/*
 * Turns a coordinate or a location fix into a display address. An address the caller already holds
 * is used first, then the system geocoder, and the result is never null.
 */
package com.caldavia.sucha.core.loc

import android.content.Context

/**
 * 统一地址解析：
 * - 首选：当前 fix 携带的地址
 * - 回落：系统 Geocoder 按坐标反查
 */
object AddressResolver {

    /**
     * 解析 (lon, lat, preferredAddress) → 地址字符串。
     * 优先用 preferredAddress（非空且不是 "Unknown"/"未知"），否则走系统反查；都没有时返回空串。
     */
    suspend fun resolve(
        context: Context,
        lon: Double,
        lat: Double,
        preferredAddress: String? = null
    ): String {
        if (!preferredAddress.isNullOrBlank()
            && !preferredAddress.equals("Unknown", true)
            && !preferredAddress.equals("未知", true)
        ) {
            return preferredAddress
        }
        // Reached for a null or blank address, or "unknown" in any letter case. A null reverse
        // result becomes an empty string.
        return SystemGeocoder.reverse(context, lon, lat).orEmpty()
    }

    suspend fun resolve(context: Context, fix: LocationFix?): String =
        if (fix == null) "" else resolve(context, fix.longitude, fix.latitude, fix.address)
}
