/*
 * Serializable payload pairing a VIP type with a platform name.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Constructing it with no arguments gives vipType 1 and platForm "android".
 */
@Serializable
data class VipListBody(
    val vipType: Int = 1,
    val platForm: String = "android",
)
