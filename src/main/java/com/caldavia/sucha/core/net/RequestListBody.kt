/*
 * Serializable request body pairing an integer type with a platForm that defaults to "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class RequestListBody(val type: Int, val platForm: String = "android")
