/*
 * Builds a cyan, non-pulsing count pill that shows "shown/total" when the list is truncated and
 * only the total otherwise.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.runtime.Composable
import com.caldavia.sucha.core.net.AuthzRequestItemDto
import com.caldavia.sucha.ui.theme.SuchaCyan

@Composable
internal fun locationHistoryCountPill(
    truncated: Boolean,
    shownRecords: List<AuthzRequestItemDto>,
    totalCount: Int,
): @Composable () -> Unit = {
    HudStatePill(
        if (truncated) "${shownRecords.size}/$totalCount 条" else "$totalCount 条",
        SuchaCyan,
        pulse = false,
    )
}
