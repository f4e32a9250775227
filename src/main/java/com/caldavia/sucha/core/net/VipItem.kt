/*
 * Models one VIP entry, with its prices, time and tip all held as strings.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when keys are absent from the input.
 */
@Serializable
data class VipItem(
    val id: Long = 0L,
    val title: String = "",
    val vipTime: String = "",
    val vipType: Int = 0,
    val price: String = "",
    val currentPrice: String = "",
    val discountPrice: String = "",
    val dayPrice: String = "",
    val diffPrice: String = "",
    val currVipTip: String = "",
)
