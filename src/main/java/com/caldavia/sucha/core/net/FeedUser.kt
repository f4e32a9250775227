/*
 * Serializable user record; defaults fill any field missing from decoded input.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedUser(
    val userId: Long = 0,
    val nickName: String = "",
    val avatar: String = "",
)
