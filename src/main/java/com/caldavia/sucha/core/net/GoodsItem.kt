/*
 * Kotlinx-serializable goods record; each field has a default, so decoding tolerates missing keys.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class GoodsItem(
    val id: Long = 0,
    val name: String = "",
    val description: String = "",
    val pic: String = "",
    val price: String = "",
    val saleNum: Int = 0,
    val stock: Int = 0
)
