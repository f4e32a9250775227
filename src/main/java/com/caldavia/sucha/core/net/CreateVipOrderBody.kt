/*
 * A kotlinx-serializable payload carrying vipTime and vipType, with platForm defaulting to
 * "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class CreateVipOrderBody(
    val vipTime: String,
    val vipType: Int,
    val platForm: String = "android"
)
