/*
 * Immutable snapshot of the home screen: the province list and selection, the oil price with its
 * loading flag, the tab, the video, car paging and the hidden types.
 */
package com.caldavia.sucha.ui.home

import com.caldavia.sucha.core.net.OilPrice

data class HomeUiState(
    val provinces: List<String> = emptyList(),
    val selectedProvince: String = "北京",
    val oil: OilPrice? = null,
    val oilLoading: Boolean = false,
    val tabIndex: Int = 0,
    val videoUrl: String = "",
    val showCarInfo: Boolean = true,
    val carPage: Int = 0,
    val loading: Boolean = true,
    val hiddenTypes: Set<Int> = emptySet(),
)
