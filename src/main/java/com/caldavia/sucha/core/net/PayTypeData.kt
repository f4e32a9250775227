/*
 * Payment-option flags kept as strings, where each missing key defaults to "0".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class PayTypeData(
    val isWxPay: String = "0",
    val isAliPay: String = "0"
)
