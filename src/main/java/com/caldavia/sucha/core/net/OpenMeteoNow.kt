package com.caldavia.sucha.core.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Bieżące warunki z odpowiedzi Open-Meteo. Każde pole ma wartość domyślną,
 * używaną, gdy brakuje go w odpowiedzi.
 */
@Serializable
data class OpenMeteoNow(
    @SerialName("temperature_2m") val temperature: Double = Double.NaN,
    @SerialName("relative_humidity_2m") val humidity: Double = Double.NaN,
    @SerialName("apparent_temperature") val apparent: Double = Double.NaN,
    @SerialName("is_day") val isDay: Int = 1,
    val precipitation: Double = Double.NaN,
    @SerialName("weather_code") val weatherCode: Int = 0,
    @SerialName("wind_speed_10m") val windSpeed: Double = Double.NaN,
    @SerialName("wind_direction_10m") val windDirection: Double = Double.NaN,
    val time: String = "",
)
