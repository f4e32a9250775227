package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * 首页菜单数据，包含两组菜单条目，缺省时均为空列表
 */
@Serializable
data class HomeMenu2Data(
    val newHomeconsts: List<Home2Item> = emptyList(),
    val newHomeIcon: List<Home2Item> = emptyList()
)
