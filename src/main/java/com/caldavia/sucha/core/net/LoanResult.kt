/*
 * Groups three serializable LoanPlan values, each defaulting to an empty, zero-total LoanPlan.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class LoanResult(
    val equalPayment: LoanPlan = LoanPlan(),
    val equalPrincipal: LoanPlan = LoanPlan(),
    val equalInterest: LoanPlan = LoanPlan()
)
