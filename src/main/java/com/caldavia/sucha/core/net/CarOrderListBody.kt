package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 车单列表请求体：pageSize 默认每页 10。 */
@Serializable
data class CarOrderListBody(
    val menusId: String = "",
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val platForm: String = "android",
)
