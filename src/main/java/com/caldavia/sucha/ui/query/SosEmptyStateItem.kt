/*
 * Shows the fixed-height placeholder for an empty SOS history list, reading one shared
 * MutableState<Boolean> on each composition to decide which title and subtitle HudEmptyState
 * receives.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:function-naming")
/**
 * SOS 历史空态——按状态切换「暂无求救记录」与「历史记录暂不可用」(服务端暂未开放历史查询，
 * 不影响正常求救)。
 */
internal class SosEmptyStateItem(
    private val historyUnavailable: MutableState<Boolean>,
) {
    /**
     * The LazyItemScope is taken only so the class fits a lazy-list item slot, and the scope is
     * never used. Because historyUnavailable.value is read here, changing that state recomposes
     * the item with the other message pair.
     */
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") item: LazyItemScope) {
        Box(Modifier.fillMaxWidth().height(240.dp), contentAlignment = Alignment.TopStart) {
            HudEmptyState(
                title = if (historyUnavailable.value) "历史记录暂不可用" else "暂无求救记录",
                subtitle = if (historyUnavailable.value) "服务端暂未开放 SOS 历史查询，不影响正常求救" else "发出的 SOS 求救会保存在这里",
                icon = "static/tech/round/home/sosqiujiu.png",
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
