/*
 * Requests the next history page by passing eight shared Compose states and a login callback to
 * loadHistory, with isReplace set to false. The page number is computed from historyPage when
 * load() runs, so two calls made before historyPage changes both request the same page.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Suppress("ktlint:standard:function-naming")
/**
 * 历史「加载更多」：从当前页+1 拉取求救记录并追加到列表（不替换已有记录）。
 */
internal class SosHistoryLoadMore(
    private val historyPage: MutableIntState,
    private val historyLoading: MutableState<Boolean>,
    private val historyHasMore: MutableState<Boolean>,
    private val historyLoadMoreFailed: MutableState<Boolean>,
    private val history: MutableState<List<SosRecord>>,
    private val historyUnavailable: MutableState<Boolean>,
    private val onRequireLogin: () -> Unit,
    private val historyLoaded: MutableState<Boolean>,
) {
    /**
     * For example, when historyPage is 2, this requests page 3.
     */
    suspend fun load() {
        loadHistory(
            loading = historyLoading,
            hasMore = historyHasMore,
            loadMoreFailed = historyLoadMoreFailed,
            history = history,
            pageState = historyPage,
            historyUnavailable = historyUnavailable,
            onRequireLogin = onRequireLogin,
            historyLoaded = historyLoaded,
            page = historyPage.intValue + 1,
            isReplace = false,
        )
    }
}
