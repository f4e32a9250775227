/*
 * Serializable request payload holding a numeric type and recipient phone, with platform
 * defaulting to "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class LocationRequestBody(
    val type: Int,
    val recipientPhone: String,
    val platForm: String = "android"
)
