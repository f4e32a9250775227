package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedCommentPage(
    val code: Int = 0,
    val msg: String = "",
    val total: Int = 0,
    val rows: List<FeedComment> = emptyList(),
)
