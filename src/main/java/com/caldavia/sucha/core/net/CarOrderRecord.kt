/*
 * Holds one car order for kotlinx.serialization, with its vehicle, owner, amount and image fields.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a decoded payload that omits a key gets 0, 0.0, an empty string
 * or null instead of failing; only the last three properties can hold null.
 */
@Serializable
data class CarOrderRecord(
    val id: Long = 0,
    val checkName: String = "",
    val orderSn: String = "",
    val money: Double = 0.0,
    val addTime: String = "",
    val menuId: String = "",
    val plateNumber: String = "",
    val pvin: String = "",
    val checkFlag: String = "",
    val codeId: String = "",
    val idCard: String = "",
    val carOwner: String = "",
    val phoneNumber: String = "",
    val faultCodes: String? = null,
    val urlImage: String? = null,
    val spic: String? = null
)
