package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 分页结果：总条数与当前页的行。 */
@Serializable
data class MallListPage(
    val total: Int = 0,
    val rows: List<MallListItem> = emptyList(),
)
