/*
 * Serializable menu entry whose fields all default to empty or zero, with two derived values
 * computed on each read.
 */
package com.caldavia.sucha.model

import kotlinx.serialization.Serializable

@Serializable
data class MenuItem(
    val icon: String = "",
    val label: String = "",
    val title: String = "",
    val name: String = "",
    val path: String = "",
    val type: Int = 0,
    val lx: String = "",
    val free: Boolean = false
) {
    /**
     * A label that is empty or only whitespace falls back to title.
     */
    val displayName: String get() = label.ifBlank { title }
    /**
     * "home" becomes "/home", "/home" stays the same, and an empty path gives "/".
     */
    val routePath: String get() = if (path.startsWith("/")) path else "/$path"
}
