package com.caldavia.sucha.ui.tabs

import com.caldavia.sucha.core.net.GoodsItem

/** 商城 Tab 的 UI 状态。 */
data class MallUiState(
    val items: List<GoodsItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val loading: Boolean = false,
    val noMore: Boolean = false,
    val keyword: String = "",
)
