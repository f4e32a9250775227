/*
 * Holds one cart entry for kotlinx.serialization; effectiveId uses cartId when it is positive and
 * id otherwise, so cartId 0 and id 42 give 42.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent JSON keys still decode, and a missing count falls back to
 * 1.
 */
@Serializable
data class CartItem(
    val cartId: Long = 0,
    val id: Long = 0,
    @SerialName("idGoods") val goodsId: Long = 0,
    @SerialName("idSku") val skuId: Long = 0,
    val goodsName: String = "",
    val skuName: String = "",
    val pic: String = "",
    val price: String = "",
    val marketingPrice: String = "",
    val count: Int = 1
) {
    /**
     * 优先取 cartId；cartId 不大于 0 时取 id。
     */
    val effectiveId: Long get() = if (cartId > 0) cartId else id
}
