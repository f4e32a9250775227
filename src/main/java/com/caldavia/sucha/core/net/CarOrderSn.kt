package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 车单号。 */
@Serializable
data class CarOrderSn(val orderSn: String = "")
