package com.caldavia.sucha.ui.car

import com.caldavia.sucha.core.net.CarOrderInfo

/**
 * Defaults to loading, with no info, URL, rows or error.
 */
data class CarReportUiState(
    val loading: Boolean = true,
    val info: CarOrderInfo? = null,
    val reportUrl: String? = null,
    val rows: List<ReportRow> = emptyList(),
    val error: String? = null,
)
