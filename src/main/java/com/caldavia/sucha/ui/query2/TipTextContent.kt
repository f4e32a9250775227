/*
 * Shows the configuration hint as tip text in a lazy list item, and recomposes whenever the hint
 * state's value changes.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class TipTextContent(
    private val configHintState: MutableState<String>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope) {
        Q2TipText(configHintState.value)
    }
}
