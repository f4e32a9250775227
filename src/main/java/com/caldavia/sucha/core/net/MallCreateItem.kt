/*
 * Serializable line naming a goods item, its SKU and a quantity.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MallCreateItem(
    val goodsId: Long,
    val skuId: Long,
    val quantity: Int
)
