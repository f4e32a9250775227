/*
 * Shows a pill with the loaded style count: a null state shows LOADING, and a list of 12 shows 12
 * STYLES. Reading the state makes the pill recompose when the list is replaced.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.theme.SuchaCyan

internal class StylesCountPill(
    private val stylesState: MutableState<List<String>?>,
) {
    @Composable
    operator fun invoke() {
        StatusPill(
            text = stylesState.value?.let { "${it.size} STYLES" } ?: "LOADING",
            color = SuchaCyan,
            pulse = false,
        )
    }
}
