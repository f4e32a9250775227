package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 授权请求信息；各字段用宽松序列化器解析，缺省时取默认值。 */
@Serializable
data class AuthzRequestInfoDto(
    @Serializable(with = AuthzFlexLongSerializer::class)
    val requestId: Long = 0,
    @Serializable(with = AuthzFlexIntSerializer::class)
    val requestType: Int = 0,
    @Serializable(with = AuthzFlexIntSerializer::class)
    val type: Int = 0,
    @Serializable(with = AuthzFlexIntSerializer::class)
    val state: Int = 0,
    @Serializable(with = AuthzFlexStringSerializer::class)
    val latitude: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val longitude: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val authTime: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val authEndTime: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val mobile: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val receivePhone: String = "",
)
