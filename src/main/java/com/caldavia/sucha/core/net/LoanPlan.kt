/*
 * Serializable repayment schedule whose monthly payments and totals default to empty or zero.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class LoanPlan(
    val monthlyPayments: List<LoanPayment> = emptyList(),
    val totalInterest: Double = 0.0,
    val totalRepayment: Double = 0.0
)
