/*
 * Serializable pair of phone and time strings; defaults let decoding skip missing fields.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class PhoneTimeData(
    val phone: String = "",
    val esTime: String = "",

)
