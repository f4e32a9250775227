/*
 * Serializable login request of phone and code; platForm defaults to android.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class LoginBody(
    val phone: String,
    val code: String,
    val platForm: String = "android",
)
