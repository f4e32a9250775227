/*
 * Serializable paged feed response; defaults let missing keys decode as 0, empty text or an empty
 * row list.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedPage(
    val code: Int = 0,
    val msg: String = "",
    val total: Int = 0,
    val rows: List<FeedItem> = emptyList()
)
