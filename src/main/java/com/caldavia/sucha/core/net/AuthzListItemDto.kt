package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 授权/委托 列表项。 */
@Serializable
data class AuthzListItemDto(
    @Serializable(with = AuthzFlexLongSerializer::class) val id: Long = 0L,
    @Serializable(with = AuthzFlexStringSerializer::class) val requester: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class) val mobile: String = "",
    @Serializable(with = AuthzFlexIntSerializer::class) val requestType: Int = 0,
    @Serializable(with = AuthzFlexIntSerializer::class) val state: Int = 0,
    @Serializable(with = AuthzFlexStringSerializer::class) val authPlatform: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class) val authTime: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class) val authEndTime: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class) val createTime: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class) val latitude: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class) val longitude: String = "",
)
