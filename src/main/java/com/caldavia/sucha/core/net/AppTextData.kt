/*
 * Serializable text record; every field has a default, so absent JSON keys decode to zero or empty
 * values.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class AppTextData(
    val id: Long = 0,
    val type: Int = 0,
    val title: String = "",
    val content: String = "",
    val platform: String = "",
)
