/*
 * Holds the about-us fields and defaults each to an empty string.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class User2AboutUs(
    val serviceTel: String = "",
    val beiAn: String = "",
    val version: String = ""
)
