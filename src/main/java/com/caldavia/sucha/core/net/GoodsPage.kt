/*
 * Holds a serializable page of GoodsItem rows with a total count; absent fields decode as zero and
 * an empty list.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class GoodsPage(
    val total: Int = 0,
    val rows: List<GoodsItem> = emptyList()
)
