/*
 * Serializable per-user counts; each defaults to zero when absent from decoded input.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedUserStats(
    val likeCount: Int = 0,
    val followCount: Int = 0,
    val fansCount: Int = 0,
)
