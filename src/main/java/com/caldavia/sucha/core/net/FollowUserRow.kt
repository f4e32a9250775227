/*
 * Describes one user within a follow page; absent JSON keys decode to zero or empty.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FollowUserRow(
    val userId: Long = 0,
    val nickName: String = "",
    val avatar: String = "",
    val isFollow: Int = 0,
    val fansCount: Int = 0,
    val followCount: Int = 0
)
