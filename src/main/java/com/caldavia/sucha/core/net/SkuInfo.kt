/*
 * Serializable SKU record; each field has a default, so absent JSON keys decode to zero or empty
 * strings.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class SkuInfo(
    val skuId: Long = 0L,                  // SKU id
    val price: String = "",                 // 实售价，字符串
    val marketingPrice: String = "",        // 原价
    val pic: String = "",                   // 图片 URL
    val stock: Int = 0
)
