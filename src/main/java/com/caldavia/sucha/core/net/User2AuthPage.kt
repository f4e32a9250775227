package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** 授权列表响应（分页包装） */
@Serializable
data class User2AuthPage(
    val list  : List<User2AuthRow> = emptyList(),
    val total : Int = 0
)
