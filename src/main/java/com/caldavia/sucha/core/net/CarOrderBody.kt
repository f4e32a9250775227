/*
 * Serializable request body holding an order identifier and a platform, defaulting to android.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * With default settings, kotlinx.serialization omits platForm from output unless encodeDefaults is
 * enabled.
 */
@Serializable
data class CarOrderBody(
    val orderSn: String,
    val platForm: String = "android"
)
