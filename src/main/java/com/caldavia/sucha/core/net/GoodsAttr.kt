/*
 * Serializable attribute with a name and its value list; absent fields decode as empty defaults.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class GoodsAttr(
    val attrName: String = "",
    val values: List<GoodsAttrValue> = emptyList(),
)
