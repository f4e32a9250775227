package com.caldavia.sucha.core.im

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

private val IM_TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).apply {
    timeZone = TimeZone.getTimeZone("Asia/Shanghai")
}

private val IM_TIME_FORMAT_T = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).apply {
    timeZone = TimeZone.getTimeZone("Asia/Shanghai")
}

/** 将接口返回的时间解析为毫秒时间戳（10 位秒级时间戳会换算为毫秒）；失败固定为 0。 */
fun parseImTimeToMillis(raw: String): Long {
    val s = raw.trim()
    if (s.isEmpty()) return 0L
    s.toLongOrNull()?.let { n ->
        return when {
            // Ten-digit values are read as seconds, e.g. 1700000000 becomes 1700000000000; every
            // other number is returned unchanged.
            n in 1_000_000_000L..9_999_999_999L -> n * 1000L
            else -> n
        }
    }
    for (sdf in listOf(IM_TIME_FORMAT, IM_TIME_FORMAT_T)) {
        try {
            // A null parse result falls through to the next format.
            return sdf.parse(s)?.time ?: continue
        } catch (_: Throwable) {
            // try next format
        }
    }
    return try {
        // The fractional-seconds pattern is tried last; any failure here yields 0.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).apply {
            timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        }
        sdf.parse(s)?.time ?: 0L
    } catch (_: Throwable) {
        0L
    }
}

@Throws(ImApiException::class)
fun <T> ImEnvelope<T>.unwrapIm(): T =
    if (code == 200) data else throw ImApiException(code, msg.ifBlank { "请求失败($code)" })
