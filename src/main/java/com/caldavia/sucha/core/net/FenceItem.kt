/*
 * Serializable fence record where every field has a default, so decoding accepts absent keys;
 * radius is Double here, not Int.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FenceItem(
    val fenceId: Long = 0,
    val fenceName: String = "",
    val fenceType: String = "",
    val centerPoint: String = "",
    val radius: Double = 0.0,
    val createTime: String = "",
    val status: Int = 0
)
