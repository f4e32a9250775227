/*
 * Serializable goods id with its attribute value ids; neither has a default, so both are required.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class SkuInfoBody(
    val goodsId: Long,
    val attrValueIds: List<Long>
)
