package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * 商品详情
 */
@Serializable
data class GoodsDetail(
    val id: Long = 0,
    val name: String = "",
    val price: String = "",
    val originalPrice: String = "",
    val marketingPrice: String = "",
    val gallery: String = "",
    val pic: String = "",
    val detail: String = "",
    val saleNum: Int = 0,
    val stock: Int = 0,
    val attrList: List<GoodsAttr> = emptyList(),
)
