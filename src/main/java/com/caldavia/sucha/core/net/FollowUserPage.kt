/*
 * Decodes one page of a follow list; defaults fill any absent JSON keys.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FollowUserPage(
    val total: Int = 0,
    val rows: List<FollowUserRow> = emptyList()
)
