/* Stand-in for the Open-Meteo forecast: a forecast computed from latitude, longitude and date. */
package com.caldavia.sucha.stubserver

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

private val WEATHER_CODES = listOf(0, 0, 1, 1, 2, 2, 3, 3, 45, 61, 63, 80, 95)

/** A value in [0, 1) fixed by place and day. */
private fun noise(lat: Double, lon: Double, day: Long, salt: Int): Double {
    var h = (Math.round(lat * 100) * 73856093L) xor (Math.round(lon * 100) * 19349663L) xor (day * 83492791L) xor salt * 2654435761L
    h = (h xor (h ushr 33)) * -49064778989728563L
    h = h xor (h ushr 33)
    return (h ushr 11).toDouble() / (1L shl 53)
}

private class DayWeather(val date: LocalDate, val code: Int, val max: Double, val min: Double)

private fun dayWeather(lat: Double, lon: Double, date: LocalDate): DayWeather {
    val day = date.toEpochDay()
    val season = cos(2 * Math.PI * (date.dayOfYear - 200) / 365.0) * (if (lat >= 0) 1 else -1)
    val mean = 30 - 0.4 * abs(lat) + season * (3 + 0.25 * abs(lat)) + (noise(lat, lon, day, 1) - 0.5) * 6
    val spread = 3 + noise(lat, lon, day, 2) * 5
    val code = WEATHER_CODES[(noise(lat, lon, day, 3) * WEATHER_CODES.size).toInt()]
    return DayWeather(date, code, (mean + spread).round1(), (mean - spread).round1())
}

private fun Double.round1() = Math.round(this * 10) / 10.0

fun StubServer.weatherRoutes(r: Router) {
    r.get("v1/forecast", auth = false, hosts = setOf(OPEN_METEO_HOST)) {
        val lat = double("latitude"); val lon = double("longitude")
        if (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0) {
            return@get Reply.Json(jsonOf("error" to true, "reason" to "Latitude and longitude must be given and valid"), status = 400)
        }
        val zoneName = str("timezone").takeIf { it.isNotEmpty() && it != "auto" } ?: "Asia/Shanghai"
        val zone = runCatching { ZoneId.of(zoneName) }.getOrDefault(ZoneId.of("Asia/Shanghai"))
        val nowZoned = Instant.ofEpochMilli(state.now()).atZone(zone)
        val first = parseTime(str("start_date"))?.let { Instant.ofEpochMilli(it).atZone(zone).toLocalDate() } ?: nowZoned.toLocalDate()
        val count = (int("forecast_days").takeIf { it > 0 } ?: 7).coerceAtMost(16)
        val days = (0 until count).map { dayWeather(lat, lon, first.plusDays(it.toLong())) }
        val today = dayWeather(lat, lon, nowZoned.toLocalDate())
        val hour = nowZoned.hour
        val temp = (today.min + (today.max - today.min) * (0.5 - 0.5 * cos(2 * Math.PI * (hour - 3) / 24.0))).round1()
        val humidity = (40 + noise(lat, lon, today.date.toEpochDay(), 4) * 50).round1()
        val wind = (2 + noise(lat, lon, today.date.toEpochDay() * 24 + hour, 5) * 23).round1()
        Reply.Json(jsonOf(
            "latitude" to lat, "longitude" to lon, "timezone" to zone.id, "utc_offset_seconds" to nowZoned.offset.totalSeconds,
            "current" to mapOf(
                "time" to "%sT%02d:00".format(Locale.ROOT, nowZoned.toLocalDate(), hour), "interval" to 900, "temperature_2m" to temp,
                "relative_humidity_2m" to humidity, "apparent_temperature" to (temp + (humidity - 50) / 25 - wind / 15).round1(),
                "is_day" to if (hour in 6..18) 1 else 0, "precipitation" to if (today.code >= 51) (0.2 + abs(sin(hour.toDouble())) * 2).round1() else 0.0,
                "weather_code" to today.code, "wind_speed_10m" to wind,
                "wind_direction_10m" to (noise(lat, lon, today.date.toEpochDay(), 6) * 360).toInt(),
            ),
            "daily" to mapOf(
                "time" to days.map { it.date.toString() }, "weather_code" to days.map { it.code },
                "temperature_2m_max" to days.map { it.max }, "temperature_2m_min" to days.map { it.min },
            ),
        ))
    }
}
