package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 发票记录；缺省字段为空 */
@Serializable
data class InvoiceItem(
    val id: Long = 0L,
    val orderSn: String = "",
    val invoiceTitle: String = "",
    val taxNumber: String = "",
    val email: String = "",
    val status: Int = 0,
    val createTime: String = "",
)
