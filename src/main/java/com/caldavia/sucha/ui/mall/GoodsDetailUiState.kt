package com.caldavia.sucha.ui.mall

import com.caldavia.sucha.core.net.GoodsDetail
import com.caldavia.sucha.core.net.SkuInfo

/** 详情页状态。 */
data class GoodsDetailUiState(
    val loading: Boolean = true,
    val detail: GoodsDetail? = null,
    val sku: SkuInfo? = null,
    val needLogin: Boolean = false,
    val errorMessage: String? = null,
    val collected: Boolean = false,
    val selectedSpecs: Map<Int, Int> = emptyMap(),
    val quantity: Int = 1
)
