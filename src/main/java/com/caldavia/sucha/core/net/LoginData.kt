/*
 * Serializable login response whose token gets a default when the field is missing.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class LoginData(
    val token: String = "",
)
