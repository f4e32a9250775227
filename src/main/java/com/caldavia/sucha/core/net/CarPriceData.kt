/*
 * Serializable price result where every field has a default, so JSON missing a key still decodes,
 * as an empty string or zero.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class CarPriceData(
    val price: String = "",
    val nextPrice: String = "",
    val level: Int = 0,
)
