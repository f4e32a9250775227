/*
 * Holds one penalty record: account, reason, penalty text, date and level.
 */
package com.caldavia.sucha.ui.mine

data class PenaltyCase(
    val account: String,
    val reason: String,
    val penalty: String,
    val date: String,
    val level: Int,
)
