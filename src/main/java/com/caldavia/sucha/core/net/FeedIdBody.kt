package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedIdBody(
    val feedId: Long,
    val platForm: String = "android",
)
