/*
 * Serializable payload carrying a request type and ID; platform defaults to android.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class RequestInfoBody(
    val requestType: String,
    val requestId: String,
    val platForm: String = "android"
)
