/*
 * Builds the same loadHistory call as SosHistoryLoadMore, using the same eight shared states and
 * login callback and passing isReplace = false. Because load() is a suspend function, it must be
 * launched from a coroutine, such as a scope tied to the composable that owns these states.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Suppress("ktlint:standard:function-naming")
/**
 * 历史加载更多的另一入口：同样从当前页+1 拉取并追加。
 */
internal class SosHistoryLoadMoreRetry(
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
     * The page is read fresh on each call, so when historyPage is 0, page 1 is requested.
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
