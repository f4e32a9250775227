/*
 * Serializable request body pairing a request id with an auth code; platform defaults to
 * "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class AuthzDecisionBody(
    val requestId: Long,
    val authCode: Int,
    val platForm: String = "android",
)
