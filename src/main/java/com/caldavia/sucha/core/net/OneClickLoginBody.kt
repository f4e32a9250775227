/*
 * Serializable request body pairing a cryptograph string with a platform name that defaults to
 * "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class OneClickLoginBody(
    val cryptograph: String,
    val platForm: String = "android"
)
