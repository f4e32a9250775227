/*
 * Serializable request body holding a phone string, an integer type defaulting to 1, and platform
 * "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class OnlineStateBody(
    val phone: String,
    val type: Int = 1,
    val platForm: String = "android"
)
