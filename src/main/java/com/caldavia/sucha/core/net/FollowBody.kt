/*
 * Request body carrying the followed ID, with the platform defaulting to "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FollowBody(
    val followedId: Long,
    val platForm: String = "android",
)
