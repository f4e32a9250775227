/*
 * Carries a refund request's contact details, amount, reason and picture list as a serializable
 * value.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Under kotlinx.serialization's default settings, pic and platForm are left out of the encoded
 * output while they still hold their default values.
 */
@Serializable
data class RefundApplyBody(
    val name: String,
    val phone: String,
    val refundAmount: String,
    val refundReason: String,
    val pic: List<String> = emptyList(),
    val platForm: String = "android",
)
