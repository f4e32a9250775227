/*
 * Chooses the text and color of a pulsing status pill from two observed states: a loading flag and
 * an optional refund detail.
 */
package com.caldavia.sucha.ui.mine

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.caldavia.sucha.core.net.RefundDetail
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrange

internal class RefundStatusContent(
    val loadingState: State<Boolean>,
    val detailState: State<RefundDetail?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Loading wins over any detail, and reading both State values inside this composable makes
        // the pill recompose when either changes.
        StatusPill(
            text = if (loadingState.value) {
                "SYNCING"
            } else if (detailState.value != null) {
                // Only status 3 counts as completed; any other status, such as 1, shows PROCESSING
                // in orange.
                if (detailState.value?.status == 3) "COMPLETED" else "PROCESSING"
            } else {
                "AVAILABLE"
            },
            color = if (loadingState.value) {
                SuchaCyan
            } else if (detailState.value != null) {
                if (detailState.value?.status == 3) SuchaGreen else SuchaOrange
            } else {
                // With no detail and no load running, AVAILABLE shows in the same cyan as SYNCING.
                SuchaCyan
            },
            pulse = true,
        )
    }
}
