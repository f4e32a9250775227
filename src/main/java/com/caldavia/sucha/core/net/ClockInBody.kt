/*
 * Serializable data holding a required latitude and longitude plus optional string fields; unset
 * strings default to empty, and platForm defaults to "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class ClockInBody(
    val latitude: Double,
    val longitude: Double,
    val address: String = "",
    val weather: String = "",
    val imgUrl: String = "",
    val phoneName: String = "",
    val platForm: String = "android",
)
