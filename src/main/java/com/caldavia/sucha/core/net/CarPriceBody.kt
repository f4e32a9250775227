/*
 * Serializable payload of menuId and checkFlag; platForm is "android" unless the caller passes
 * another value.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class CarPriceBody(
    val menuId: Int,
    val checkFlag: String,
    val platForm: String = "android",
)
