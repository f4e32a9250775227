/*
 * Serializable request body holding a numeric type and a platform name.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so GetTextBody() needs no arguments.
 */
@Serializable
data class GetTextBody(
    val type: Int = 0,
    val platForm: String = "android",
)
