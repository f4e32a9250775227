/*
 * Draws the footer under the SOS history list and picks one of four states in fixed order:
 * loading, a failed load-more the user can tap to retry, more pages left (which starts the next
 * load by itself), or everything loaded. All paging state lives in Compose state holders from the
 * caller, so when the load functions change them, recomposition picks the new branch. Retries run
 * in the given coroutine scope, and automatic loads run in a LaunchedEffect owned by this item.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.ui.theme.SuchaCyan

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.SosScreenFooterItem(
    scope: CoroutineScope,
    onRequireLogin: () -> Unit,
    historyLoading: MutableState<Boolean>,
    historyLoadMoreFailed: MutableState<Boolean>,
    historyPage: MutableIntState,
    historyHasMore: MutableState<Boolean>,
    history: MutableState<List<SosRecord>>,
    historyUnavailable: MutableState<Boolean>,
    historyLoaded: MutableState<Boolean>,
) {
    // Loading is checked first, so if the failure flag is still set while a new load runs, the
    // loading text wins.
    if (historyLoading.value) {
        SosFooterText("加载更多记录…")
    } else if (historyLoadMoreFailed.value) {
        // Tapping this text starts retryLoad in the given scope; the branch is shown only while no
        // load is running.
        Text(
            text = "\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5",
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    retryLoad(scope, historyPage, historyLoading, historyHasMore, historyLoadMoreFailed, history, historyUnavailable, onRequireLogin, historyLoaded)
                }
                .padding(horizontal = 0.dp, vertical = 12.dp),
            color = SuchaCyan,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 19.5.sp,
        )
    } else if (historyHasMore.value) {
        // Restarts whenever the number of loaded records changes
        LaunchedEffect(history.value.size) {
            // Runs only while this branch is composed, so leaving it (for example when loading or
            // failure flags change) cancels the effect's coroutine.
            loadMoreHistory(historyPage, historyLoading, historyHasMore, historyLoadMoreFailed, history, historyUnavailable, onRequireLogin, historyLoaded)
        }
        SosFooterText("加载更多记录…")
    } else {
        SosFooterText("已加载全部求救记录")
    }
}

/**
 * Wraps retryHistory in a launch so that a plain click handler, which cannot suspend, can call it.
 */
private fun retryLoad(scope: CoroutineScope, historyPage: MutableIntState, historyLoading: MutableState<Boolean>, historyHasMore: MutableState<Boolean>, historyLoadMoreFailed: MutableState<Boolean>, history: MutableState<List<SosRecord>>, historyUnavailable: MutableState<Boolean>, onRequireLogin: () -> Unit, historyLoaded: MutableState<Boolean>) {
    scope.launch {
        retryHistory(historyPage, historyLoading, historyHasMore, historyLoadMoreFailed, history, historyUnavailable, onRequireLogin, historyLoaded)
    }
}
