/*
 * Request body for adding an invoice to an order, serialized with kotlinx.serialization.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only orderSn and email lack defaults, so callers must supply them.
 */
@Serializable
data class InvoiceAddBody(
    val orderSn: String,
    /** 发票抬头；可为空串 */
    val invoiceTitle: String = "",
    /** 税号；可为空串 */
    val taxNumber: String = "",
    /** 收票邮箱（必填） */
    val email: String,
    @SerialName("platForm") val platForm: String = "android",
)
