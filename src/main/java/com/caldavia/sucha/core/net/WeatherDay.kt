/*
 * A single day's entry holding its date, weather text, and maximum and minimum temperatures.
 */
package com.caldavia.sucha.core.net

data class WeatherDay(
    val date: String,
    val weatherText: String,
    val tempMax: Double,
    val tempMin: Double,
)
