package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class AddCommentBody(
    val feedId: Long,
    val content: String,
    val platForm: String = "android",
)
