/*
 * Serializable month number, interest and payment; missing fields decode as zero.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class LoanPayment(
    val month: Int = 0,
    val interest: Double = 0.0,
    val payment: Double = 0.0
)
