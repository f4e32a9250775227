/*
 * Serializable payload pairing requestId with authTimeDay; the other fields have defaults, so
 * callers may omit them.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class AuthzGrantBody(
    val requestId: Long,
    val authCode: Int = 1,
    val authTimeDay: Int,
    val requestType: Int? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val platForm: String = "android",
)
