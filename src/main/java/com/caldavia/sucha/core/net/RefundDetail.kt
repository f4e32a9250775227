/*
 * Holds one refund record as a serializable value.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode to zero, empty text or an empty list.
 */
@Serializable
data class RefundDetail(
    val id: Long = 0,
    val status: Int = 0,
    val failReason: String = "", // 退款失败的原因
    val createTime: String = "",
    val name: String = "",
    val phone: String = "",
    val refundAmount: String = "",
    val refundReason: String = "",
    val pic: List<String> = emptyList(),
)
