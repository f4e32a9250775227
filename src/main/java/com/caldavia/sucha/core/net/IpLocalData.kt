package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** IP 归属地查询结果；缺失的键解码为空串。 */
@Serializable
data class IpLocalData(
    val ip: String = "",
    val address: String = "",
    val country: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val time: String = "",
    val longitude: String = "",
    val latitude: String = "",
)
