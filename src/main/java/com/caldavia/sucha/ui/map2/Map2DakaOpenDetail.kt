/*
 * Binds one clock-in item to the callback that opens its detail view.
 */
package com.caldavia.sucha.ui.map2

import com.caldavia.sucha.core.net.ClockInItem

internal class Map2DakaOpenDetail(
    private val onOpenDetail: (Long, String) -> Unit,
    private val item: ClockInItem,
) : () -> Unit {
    override fun invoke() {
        // If createTime has no space, substringBefore returns the whole string, which is then
        // trimmed.
        onOpenDetail(item.id, item.createTime.substringBefore(" ").trim())
    }
}
