/*
 * Pairs a keyword, id and createTime with a DefaulterResult, which stays null when absent.
 */
package com.caldavia.sucha.core.net

data class DefaulterHistoryItem(
    val id: Long = 0L,
    val keyword: String = "",
    val createTime: String = "",
    val result: DefaulterResult? = null
)
