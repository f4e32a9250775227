/*
 * Serializable media entry carried in FeedAddBody.mediaList; only url must be given.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedAddMedia(
    val url: String,
    val coverUrl: String = "",
    val mediaType: Int = 1,
)
