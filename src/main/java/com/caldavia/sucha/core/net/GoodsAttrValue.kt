/*
 * Serializable attribute value; omitted fields decode as empty strings or zero ids.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class GoodsAttrValue(
    val valueName: String = "",
    val id: Long = 0,
    val valueId: Long = 0,
    val value: String = "",
)
