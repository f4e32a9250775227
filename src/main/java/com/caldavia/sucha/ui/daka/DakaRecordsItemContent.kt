/*
 * Draws the clock-in record at index i of the held list as a DakaLogCard, serving as lazy list
 * item content.
 */
package com.caldavia.sucha.ui.daka

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.caldavia.sucha.core.net.ClockInItem

class DakaRecordsItemContent(
    private val items: List<ClockInItem>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, i: Int) {
        val item = items[i]
        DakaLogCard(item)
    }
}
