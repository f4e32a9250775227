/*
 * Body for cancelling a request by its id; the platform field defaults to AUTHZ_PLATFORM.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class AuthzCancelBody(
    val requestId: Long,
    val platForm: String = AUTHZ_PLATFORM,
)
