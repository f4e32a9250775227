package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 在网状态查询结果：status "1" 正常、"2" 单停/停机/预销号、"3" 在网不可用。 */
@Serializable
data class OnlineStateData(
    val phone: String? = null,
    val status: String? = null,
    val operator: String? = null,
    val area: String? = null,
)
