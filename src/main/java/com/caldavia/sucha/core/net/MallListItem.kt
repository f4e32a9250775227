/*
 * Serializable goods listing entry; every field has a default so kotlinx decoding accepts missing
 * keys, and prices stay as strings.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MallListItem(
    val id: Long = 0,
    val goodsId: Long = 0,
    val goodsName: String = "",
    val description: String = "",
    val pic: String = "",
    val price: String = "",
    val marketingPrice: String = "",
    val createTime: String = "",
)
