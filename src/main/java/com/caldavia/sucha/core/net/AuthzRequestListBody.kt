package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** [AuthzService.getRequestList] */
@Serializable
data class AuthzRequestListBody(
    val type: Int,
    val platForm: String = "android",
)
