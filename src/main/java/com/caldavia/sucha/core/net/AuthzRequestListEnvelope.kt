package com.caldavia.sucha.core.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** [AuthzService.getRequestList]。 */
@Serializable
data class AuthzRequestListEnvelope(
    val code: Int = 0,
    val msg: String = "",
    val data: List<AuthzRequestItemDto> = emptyList(),
    @SerialName("is_show") val isShow: Int? = null,
)
