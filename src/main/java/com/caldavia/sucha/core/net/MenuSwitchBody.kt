/*
 * Serializable request body naming a menu by id, with platForm defaulting to "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MenuSwitchBody(
    val menuId: Int,
    val platForm: String = "android",
)
