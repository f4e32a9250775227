package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

// ===== 参数体 =====
@Serializable
data class MyFreeListBody(
    val type: Int,
    val pageNum: Int = 1,
    val platForm: String = "android"
)
