/*
 * Holds one request item as a serializable record, with numeric id, type and state, contact and
 * location strings, and two time strings, each read through a custom serializer.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional and a missing
 * one decodes to 0L, 0 or an empty string; coordinates and times stay unparsed strings.
 */
@Serializable
data class AuthzRequestItemDto(
    @Serializable(with = AuthzFlexLongSerializer::class)
    val requestId: Long = 0L,
    @Serializable(with = AuthzFlexIntSerializer::class)
    val requestType: Int = 0,
    @Serializable(with = AuthzFlexIntSerializer::class)
    val state: Int = 0,
    @Serializable(with = AuthzFlexStringSerializer::class)
    val mobile: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val wechat: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val qq: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val gsd: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val latitude: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val longitude: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val authEndTime: String = "",
    @Serializable(with = AuthzFlexStringSerializer::class)
    val createTime: String = "",
)
