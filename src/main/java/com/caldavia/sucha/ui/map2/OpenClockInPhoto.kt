/*
 * Opens a clock-in's photo through the callback with the image value and a fixed caption; items
 * with a blank or empty image are ignored.
 */
package com.caldavia.sucha.ui.map2

import com.caldavia.sucha.core.net.ClockInItem

private class OpenClockInPhoto(
    private val item: ClockInItem,
    private val onOpenPhoto: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (item.img.isNotBlank()) {
            onOpenPhoto(item.img, "打卡照片")
        }
    }
}
