package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 分页 VO：{ total, rows }。 */
@Serializable
data class ClockInPage(
    val total: Int = 0,
    val rows: List<ClockInItem> = emptyList()
)
