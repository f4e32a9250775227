/*
 * Serializable page of MessageItem rows plus a total count; missing keys decode to their defaults.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MessagePage(
    val total: Int = 0,
    val rows: List<MessageItem> = emptyList(),
)
