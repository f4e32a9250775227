/*
 * One goods and SKU line with display names, string prices and a quantity.
 */
package com.caldavia.sucha.ui.mall

data class DraftItem(
    val goodsId: Long,
    val skuId: Long,
    val goodsName: String,
    val skuName: String,
    val pic: String,
    val price: String,
    val marketingPrice: String,
    val quantity: Int,
)
