package com.caldavia.sucha.ui.query

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.ui.theme.SuchaOrange

/**
 * Section title of the SOS history list, with a pill showing the record count.
 */
@Composable
internal fun LazyItemScope.SosHistoryTitleItem(
    history: MutableState<List<SosRecord>>,
) {
    // The count is the size of the list currently held in state, so it changes whenever that list
    // changes. Pulse is off, so the pill stays static.
    HudSectionTitle(
        tag = "求救记录",
        eng = "SOS.LOG",
        trailing = {
            HudStatePill(
                text = "${history.value.size} 条",
                color = SuchaOrange,
                pulse = false
            )
        }
    )
}
