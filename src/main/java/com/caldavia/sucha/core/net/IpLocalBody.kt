package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class IpLocalBody(
    val ip: String,
    val platForm: String = "android",
)
