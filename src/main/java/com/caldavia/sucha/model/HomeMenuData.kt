/*
 * Serializable holder of six menu item lists; each defaults to empty, so a JSON object lacking any
 * key still decodes.
 */
package com.caldavia.sucha.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeMenuData(
    val icons: List<MenuItem> = emptyList(),
    val featureList: List<MenuItem> = emptyList(),
    val locateIcons: List<MenuItem> = emptyList(),
    val locateIconsHuawei: List<MenuItem> = emptyList(),
    val carIcons: List<MenuItem> = emptyList(),
    val funcIcons: List<MenuItem> = emptyList()
)
