/*
 * Models one feed comment for kotlinx.serialization, with replies nesting further comments of the
 * same type.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode without error.
 */
@Serializable
data class FeedComment(
    val id: Long = 0,
    val content: String = "",
    val createTime: String = "",
    val giveCount: Int = 0,
    val isGive: Boolean = false,
    val commentCount: Int = 0,
    val user: FeedUser = FeedUser(),
    val replies: List<FeedComment> = emptyList()
)
