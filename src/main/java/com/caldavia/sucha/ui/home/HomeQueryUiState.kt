/*
 * Holds the home screen's display state as an immutable data class. Its defaults describe a screen
 * that is still loading, with no oil price and 北京 selected.
 */
package com.caldavia.sucha.ui.home

import com.caldavia.sucha.core.net.OilPrice

data class HomeQueryUiState(
    val provinces: List<String> = emptyList(),
    val selectedProvince: String = "北京",
    val oil: OilPrice? = null,
    val tabIndex: Int = 0,
    val teachSwitch: String = "1",
    val appStatus: String = "1",
    val expanded: Boolean = false,
    val showCarInfo: Boolean = true,
    val videoUrl: String = "",
    val loading: Boolean = true,
    val connectionSpeed: String = "--",
    val connectionPercent: Float = 0f,
    val connectionOnline: Int = 0,
    val securityLevel: Int = 3
) {
    /**
     * Computed on every read from securityLevel, so the default level 3 gives "LEVEL 3".
     */
    val securityText: String
        get() = "LEVEL $securityLevel"
}
