/*
 * Serializable list of integer menu switches, empty when the field is absent.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MenuSwitchData(
    val menuSwitch: List<Int> = emptyList(),
)
