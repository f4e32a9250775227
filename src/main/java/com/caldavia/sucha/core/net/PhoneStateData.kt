/*
 * Serializable phone details; each field defaults to empty, so decoding tolerates missing keys.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class PhoneStateData(
    val phone: String = "",
    val area: String = "",
    val areaCode: String = "",
    val postCode: String = "",
    val operator: String = ""
)
