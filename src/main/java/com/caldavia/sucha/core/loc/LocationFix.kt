/*
 * Wraps an Android Location with its source, accuracy, time and mock and cached flags, and derives
 * display text and a trust level from them. Age-based values read the clock on every access, so
 * isFresh, ageText, trust and summary can change between reads of the same instance.
 */
package com.caldavia.sucha.core.loc

import android.location.Location
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * 一次定位结果的归一化表示。
 *
 * - [source]：定位来源，如 `gps`（卫星）/`network`（网络）/`passive`（被动）/`fused`/`offline`。
 * - [isCached]：true 表示这是没再请求 GPS、而直接复用的「上次缓存定位」。
 * - [address]：逆地理得到的地址文案；null 表示尚未解析或解析失败。
 */
data class LocationFix(
    val location: Location,
    val source: String,
    val accuracyMeters: Float,
    val timeMillis: Long,
    val isMock: Boolean,
    val isCached: Boolean,
    val address: String? = null
) {
    /**
     * Coordinates are read from the wrapped Location rather than copied.
     */
    val latitude: Double get() = location.latitude
    val longitude: Double get() = location.longitude

    /** 距今的毫秒数（下限 0）。 */
    val ageMillis: Long get() = (System.currentTimeMillis() - timeMillis).coerceAtLeast(0L)

    /** 一分钟以内视为新定位。 */
    val isFresh: Boolean get() = ageMillis <= 60_000L

    /** 精度文案：有精度显示 ±N m，无则"精度未知"。 */
    val accuracyText: String
        get() = if (accuracyMeters.isInfinite() || accuracyMeters.isNaN() || accuracyMeters <= 0f)
            "精度未知" else "±${accuracyMeters.roundToInt()} m"

    /** 来源的中文文案。 */
    val sourceLabel: String
        get() = when {
            // This is checked first, so a cached fix shows as cached whatever its source.
            isCached -> "缓存"
            source == "gps" -> "GPS"
            source == "network" -> "网络"
            source == "passive" -> "共享"
            source == "fused" -> "融合"
            source == "amap" -> "高德"
            source == "tencent" -> "腾讯"
            source == "offline" -> "离线"
            // Any other non-blank source is upper-cased, so "xyz" becomes "XYZ"; a blank source or
            // "unknown" in any letter case falls through to the default label.
            source.isNotBlank() && !source.equals("unknown", ignoreCase = true) -> source.uppercase(Locale.US)
            else -> "系统定位"
        }

    /** 相对年龄文案：刚刚 / N秒前 / N分钟前 / N小时前。 */
    val ageText: String
        get() {
            // Integer division truncates, so 3599 s shows as 59 minutes and 7300 s as 2 hours.
            val s = ageMillis / 1000L
            return when {
                s < 5L -> "刚刚"
                s < 60L -> "${s} 秒前"
                s < 3600L -> "${s / 60L} 分钟前"
                else -> "${s / 3600L} 小时前"
            }
        }

    /** 定位时刻，格式 HH:mm:ss。 */
    val timeText: String
        get() = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(timeMillis))

    /** 归一化可信度：mock/缓存/过旧/高精度 → HIGH/MEDIUM/LOW。 */
    val trust: FixTrust
        get() = when {
            isMock || isCached -> FixTrust.LOW
            // A fix of 20 m that is 30 s old is HIGH, while the same fix at 2 min old drops to
            // MEDIUM.
            accuracyMeters > 0f && accuracyMeters <= 35f && isFresh -> FixTrust.HIGH
            accuracyMeters > 0f && accuracyMeters <= 100f -> FixTrust.MEDIUM
            // A NaN or infinite accuracy fails every comparison and ends as LOW, as does 150 m.
            accuracyMeters <= 0f -> if (isFresh) FixTrust.MEDIUM else FixTrust.LOW
            else -> FixTrust.LOW
        }

    /** 一行摘要：精度 · 来源 · 相对年龄。 */
    val summary: String
        get() = "$accuracyText · $sourceLabel · $ageText"
}
