/*
 * A kotlinx.serialization payload for a car order in which only menuId is required and every other
 * field has a default.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * With the default Json configuration, fields left at their defaults are not encoded.
 */
@Serializable
data class CarCreateOrderBody(
    val menuId: Int,
    val vin: String = "",
    val plateNumber: String = "",
    val spic: String = "",
    val urlImage: String = "",
    val checkFlag: String = "B",
    val idCard: String = "",
    val carOwner: String = "",
    val phoneNumber: String = "",
    val platForm: String = "android",
)
