/*
 * Serializable payload holding a phone string, with type defaulting to "3" and platform defaulting
 * to "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class PhoneStateBody(
    val phone: String,
    val type: String = "3",
    val platForm: String = "android"
)
