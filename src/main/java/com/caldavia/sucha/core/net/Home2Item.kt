/*
 * Holds one item decoded with kotlinx.serialization, where every field has a default, plus a route
 * derived from its path.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, keys missing from the input decode to these values instead
 * of failing.
 */
@Serializable
data class Home2Item(
    val name: String = "",
    val enName: String = "",
    val miaoshu: String = "",
    val icon: String = "",
    val bg: String = "",
    val path: String = "",
    val type: Int = 0,
    val lx: String = "",
    val tuijian: Boolean = false,
    val xianmian: Boolean = false,
    val showInHome: Boolean = true,
    val btnText: String = "",
    val ico: String = "",
    val placeholder: String = "",
    val width: String = "",
    val height: String = ""
) {
    /**
     * Recomputed on each access and not serialized; it adds a leading slash only when absent, so
     * "search" and "/search" both give "/search", and an empty path gives "/".
     */
    val routePath: String get() = if (path.startsWith("/")) path else "/$path"
}
