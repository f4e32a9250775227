/*
 * Renders the mall header with its keyword bound to the shared UI state. Search input and submit
 * go to the view model. Orders, collect, address and browse open fixed route strings through
 * onOpenRoute, and the support action calls onOpenKefu.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** header item：MallHeader（捕获 state / vm / showMore 等）。 */
class MallHeaderContent(
    private val vm: MallViewModel,
    private val onOpenRoute: (String) -> Unit,
    private val onOpenKefu: () -> Unit,
    private val state: State<MallUiState>,
    private val showMore: MutableState<Boolean>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // The mine action opens no route; it only sets the shared showMore flag to true for its
        // owner to react to.
        MallHeader(
            keyword = state.value.keyword,
            onKeyword = vm::onKeyword,
            onSearch = vm::search,
            onOpenOrders = { onOpenRoute("mall/orders") },
            onOpenCollect = { onOpenRoute("mall/collect") },
            onOpenKefu = onOpenKefu,
            onOpenMine = { showMore.value = true },
            onOpenAddress = { onOpenRoute("mall/address") },
            onOpenBrowse = { onOpenRoute("mall/browse") },   // 跳「我的浏览」
        )
    }
}
