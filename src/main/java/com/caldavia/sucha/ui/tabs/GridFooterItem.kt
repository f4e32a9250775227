/*
 * Renders the grid's footer row from the loading and noMore flags of the shared MallUiState.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** footer item：加载中 / 没有更多 的状态行。 */
class GridFooterItem(private val state: State<MallUiState>) :
    @Composable ((LazyGridItemScope) -> Unit) {
    /**
     * Reading state.value during composition makes the footer recompose whenever that state
     * changes.
     */
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        GridFooter(state.value.loading, state.value.noMore)
    }
}
