/*
 * Holds one order's details as a serializable data class in which every field has a default, so
 * keys missing from the input decode to zero, empty or null values. Computed getters derive the
 * item count, the joined address and a pay type label from the stored fields on each read, and
 * store nothing themselves.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Order detail.
 */
@Serializable
data class Mall2OrderDetail(
    val id: Long = 0,
    val orderSn: String = "",
    val orderStatus: Int = 0,
    val createTime: String = "",
    val message: String? = null,
    val consigneeName: String = "",
    val mobile: String = "",
    val consigneeAddress: String = "",
    val addressDetail: String = "",
    val totalPrice: String = "",
    val shippingAmount: String = "",
    val couponPrice: String? = null,
    val realPrice: String = "",
    val payType: String = "",
    val payTime: String? = null,
    val cancelTime: String? = null,
    val refundTime: String? = null,
    val expressName: String = "",
    val expressNo: String = "",
    val goodsList: List<Mall2OrderGoods> = emptyList(),
    val totalQuantity: Int = 0
) {
    /** totalQuantity when positive, otherwise the sum of the goods quantities. */
    val quantitySum: Int get() = totalQuantity.takeIf { it > 0 } ?: goodsList.sumOf { it.quantity }

    /**
     * Joins the two parts with no separator, so "Main St" and "5" give "Main St5". If either part
     * is empty, the result is just the other part.
     */
    val fullAddress: String get() = consigneeAddress + addressDetail

    /** Label for the known pay type ids, empty for any other. */
    val payTypeText: String get() = when (payType) {
        "1" -> "支付宝"
        "2" -> "微信支付"
        "3" -> "银行卡"
        else -> ""
    }
}
