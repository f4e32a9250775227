/*
 * Serializable body for creating a fence: callers give name and center point, while radius, type
 * and platform have defaults.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FenceCreateBody(
    val fenceName: String,
    val centerPoint: String,
    val radius: Int = 150,        // 半径
    val fenceType: String = "2",  // 栅栏类型
    val platForm: String = "android"
)
