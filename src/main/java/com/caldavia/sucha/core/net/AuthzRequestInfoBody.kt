/*
 * Serializable request body pairing an integer request type with a long request identifier.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class AuthzRequestInfoBody(
    val requestType: Int,
    val requestId: Long,
    /** 平台，默认为 android */
    val platForm: String = "android",
)
