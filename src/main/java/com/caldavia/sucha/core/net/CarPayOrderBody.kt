/*
 * Serializable payload pairing orderSn with payType; platForm is "android" unless the caller
 * passes another value.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class CarPayOrderBody(
    val orderSn: String,
    val payType: Int,
    val platForm: String = "android",
)
