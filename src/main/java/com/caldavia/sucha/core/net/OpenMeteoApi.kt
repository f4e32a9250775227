package com.caldavia.sucha.core.net

import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Open-Meteo 免费公开天气接口（无需 Key）：当前实况 + 逐日预报，以及天气码 / 风向 / 风力的中文文案。
 */
object OpenMeteoApi {

    private val okHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /** 按经纬度取当前实况与 4 天预报；非 2xx 抛 [IOException]。 */
    suspend fun fetch(lat: Double, lon: Double): OpenMeteoResponse = withContext(Dispatchers.IO) {
        val url = backendUrl("https://api.open-meteo.com/v1/forecast") +
            String.format(Locale.US, "?latitude=%.4f&longitude=%.4f", lat, lon) +
            "&current=temperature_2m,relative_humidity_2m,apparent_temperature,is_day,precipitation,weather_code,wind_speed_10m,wind_direction_10m" +
            "&daily=weather_code,temperature_2m_max,temperature_2m_min&timezone=auto&forecast_days=4"
        okHttp.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("天气接口返回 HTTP ${resp.code}")
            Api.rawJson.decodeFromString(OpenMeteoResponse.serializer(), resp.body?.string().orEmpty())
        }
    }

    /** WMO 天气码 → 中文 */
    fun wmoText(code: Int): String = when (code) {
        0 -> "晴"
        1 -> "晴间多云"
        2 -> "多云"
        3 -> "阴"
        45, 48 -> "雾"
        51, 53, 55 -> "毛毛雨"
        56, 57 -> "冻毛毛雨"
        61 -> "小雨"
        63 -> "中雨"
        65 -> "大雨"
        66, 67 -> "冻雨"
        71 -> "小雪"
        73 -> "中雪"
        75 -> "大雪"
        77 -> "雪粒"
        80, 81, 82 -> "阵雨"
        85, 86 -> "阵雪"
        95 -> "雷阵雨"
        96, 99 -> "雷阵雨伴冰雹"
        else -> "未知"
    }

    /** 风来向（度，0 = 北）→ 八方位风向 */
    fun windDirectionText(degrees: Double): String {
        if (degrees.isNaN()) return "—"
        val names = listOf("北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风")
        return names[(((degrees % 360 + 360) % 360 + 22.5) / 45).toInt() % 8]
    }

    /** 风速（km/h）→ 蒲福风级 */
    fun windPowerText(kmh: Double): String {
        if (kmh.isNaN()) return "—"
        val limits = listOf(1.0, 6.0, 12.0, 20.0, 29.0, 39.0, 50.0, 62.0, 75.0, 89.0, 103.0, 118.0)
        val level = limits.indexOfFirst { kmh < it }.let { if (it < 0) 12 else it }
        return "$level 级"
    }
}
