/*
 * Serializable body where only phone is required; type and platForm carry defaults.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class PhoneTimeBody(
    val phone: String,
    val type: String = "3",
    val platForm: String = "android"
)
