/*
 * Holds one process-wide checkout draft: the cart's items or a single item passed to direct, with
 * type naming which source, plus the chosen address.
 */
package com.caldavia.sucha.ui.mall

import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.CartItem
import com.caldavia.sucha.core.net.UserAddressItem

import kotlinx.coroutines.flow.MutableStateFlow

object MallDraft {
    var type: String = "cart"
    var items: List<DraftItem> = emptyList()
    // 选中的收货地址
    val addressFlow = MutableStateFlow<UserAddressItem?>(null)

    fun fromCart(list: List<CartItem>) {
        type = "cart"
        items = list.map {
            DraftItem(it.goodsId, it.skuId, it.goodsName, it.skuName, it.pic, it.price, it.marketingPrice, it.count)
        }
    }

    fun direct(item: DraftItem) {
        type = "direct"
        items = listOf(item)
    }

    /**
     * A price that cannot be parsed counts as 0, so that item adds nothing to the total.
     */
    fun total(): Double = items.sumOf { (effectivePriceOf(it).toDoubleOrNull() ?: 0.0) * it.quantity }

    /**
     * VIP users pay price when it is set; everyone else pays marketingPrice, or price if that is
     * blank.
     */
    fun effectivePriceOf(item: DraftItem): String = if (Session.isVip() && item.price.isNotBlank()) item.price
    else item.marketingPrice.ifBlank { item.price }
}
