/*
 * Serializable request body whose platform field defaults to "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class PlatformBody(
    val platForm: String = "android",
)
