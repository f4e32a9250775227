/*
 * Serializable payload holding an order code and an integer payment type, with platform defaulting
 * to "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class PayVipOrderBody(
    val orderSn: String,
    val payType: Int,
    val platForm: String = "android"
)
