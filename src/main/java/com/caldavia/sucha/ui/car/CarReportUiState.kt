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
    /** The query item's name (home_menu2.json), blank for a menu not listed there. */
    val label: String = "",
) {
    /** The queried vehicle or person: plate, else VIN, else owner. */
    val subLabel: String get() = info?.run { plateNumber.ifBlank { pvin.ifBlank { carOwner } } }.orEmpty()
}
