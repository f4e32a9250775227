/*
 * Holds one free-query history entry, its state kept as display text and a color string.
 */
package com.caldavia.sucha.core.net

data class FreeQueryHistoryRecord(
    val id: Long = 0L,
    val phone: String = "",
    val stateText: String = "",
    val stateColor: String = "",
    val createTime: String = ""
)
