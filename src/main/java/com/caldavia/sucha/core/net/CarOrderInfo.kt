/*
 * Holds owner, plate, identity, phone and image string fields plus an integer menuId as a
 * kotlinx-serializable data class.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the input decodes to an empty string or zero
 * instead of failing.
 */
@Serializable
data class CarOrderInfo(
    val codeid: String = "",
    val retdata: String = "",
    val checkFlag: String = "",
    val carOwner: String = "",
    val idCard: String = "",
    val plateNumber: String = "",
    val pvin: String = "",
    val phoneNumber: String = "",
    val spic: String = "",
    val urlImage: String = "",
    val menuId: Int = 0
)
