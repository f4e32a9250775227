package com.caldavia.sucha.ui.mall

/**
 * Tabs appear in list order, and their status codes don't match their positions.
 */
private val orderTabs = listOf(
    "全部" to 8,
    "待支付" to 0,
    "待发货" to 1,
    "待收货" to 2,
    "已完成" to 3,
    "已取消" to 9,
)

internal fun DraftItem.effectivePrice(): String = MallDraft.effectivePriceOf(this)
