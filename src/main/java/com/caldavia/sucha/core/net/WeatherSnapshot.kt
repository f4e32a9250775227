/*
 * Bundles city, address, an OpenMeteoNow value, the WeatherDay list and a fetchedAt string
 * together.
 */
package com.caldavia.sucha.core.net

data class WeatherSnapshot(
    val city: String,
    val address: String,
    val now: OpenMeteoNow,
    val days: List<WeatherDay>,
    val fetchedAt: String,
)
