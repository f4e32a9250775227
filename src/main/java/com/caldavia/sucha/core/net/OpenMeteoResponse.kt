/*
 * Weather reply model, where missing current or daily sections decode as null.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class OpenMeteoResponse(
    val current: OpenMeteoNow? = null,
    val daily: OpenMeteoDaily? = null,
    val timezone: String = ""
)
