/*
 * Serializable body for adding a feed post: content is required, and every other field has a
 * default.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedAddBody(
    val content: String,
    val title: String = "",
    val address: String = "",
    val commentDisable: Int = 0,
    val status: Int = 1,
    val mediaList: List<FeedAddMedia> = emptyList(),
    val platForm: String = "android",
)
