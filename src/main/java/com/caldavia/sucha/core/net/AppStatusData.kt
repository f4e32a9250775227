package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 携带应用状态的 data 结构。 */
@Serializable
data class AppStatusData(val status: String = "")
