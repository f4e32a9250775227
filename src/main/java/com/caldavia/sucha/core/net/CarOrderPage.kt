package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 车单分页结果。 */
@Serializable
data class CarOrderPage(
    val total: Int = 0,
    val rows: List<CarOrderRecord> = emptyList(),
)
