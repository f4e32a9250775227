/*
 * Serializable loan amount, term and rate, with platform defaulting to android.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class LoanBody(
    val loanAmount: Double,
    val loanTerm: Int,
    val interestRate: Double,
    val platForm: String = "android"
)
