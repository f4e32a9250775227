/*
 * Serializable holder for orderSn, which decodes as an empty string when the field is absent.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderData(
    val orderSn: String = ""
)
