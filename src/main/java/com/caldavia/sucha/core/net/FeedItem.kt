/*
 * Holds one feed entry decoded with kotlinx.serialization; every field has a default, so keys
 * missing from the JSON decode to empty or zero values. The nested user supplies the display name
 * and avatar, which are recomputed on each read.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedItem(
    val id: Long = 0,
    val title: String = "",
    val content: String = "",
    val address: String = "",
    val createTime: String = "",
    val giveCount: Int = 0,
    val commentCount: Int = 0,
    val shareCount: Int = 0,
    val viewCount: Int = 0,
    @Serializable(with = FlexibleBoolSerializer::class)
    val isGive: Boolean = false,
    @Serializable(with = FlexibleBoolSerializer::class)
    val isFollow: Boolean = false,
    val isSelected: Int = 0,
    val mediaList: List<FeedMedia> = emptyList(),
    val user: FeedUser = FeedUser()
) {
    /**
     * A blank nickName falls back to "用户" plus the userId, e.g. userId 42 gives "用户42".
     */
    val displayName: String get() =
        if (user.nickName.isBlank()) "用户${user.userId}" else user.nickName

    /** Prefixes "https://" to a non-blank avatar that does not start with "http". */
    val avatarUrl: String get() {
        val avatar = user.avatar
        return when {
            avatar.startsWith("http") -> avatar
            avatar.isBlank() -> avatar
            else -> "https://$avatar"
        }
    }
}
