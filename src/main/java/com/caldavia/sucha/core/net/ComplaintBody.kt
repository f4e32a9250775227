/*
 * Serializable complaint payload of name, phone and content, with platForm defaulting to
 * "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class ComplaintBody(
    val name: String,
    val phone: String,
    val content: String,
    val platForm: String = "android"
)
