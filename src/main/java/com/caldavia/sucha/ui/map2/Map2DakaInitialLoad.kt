/*
 * Starts the clock-in list load by forwarding every state holder and the context to
 * map2DakaListScreenLoad with reset = true.
 */
package com.caldavia.sucha.ui.map2

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem

/**
 * The returned value is whatever map2DakaListScreenLoad returns, because this is an
 * expression-bodied function.
 */
suspend fun map2DakaInitialLoad(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    loadingMore: MutableState<Boolean>,
    pageNum: MutableIntState,
    total: MutableIntState,
    rows: MutableState<List<ClockInItem>>,
    context: Context,
) = map2DakaListScreenLoad(
    loading = loading,
    error = error,
    loadingMore = loadingMore,
    pageNum = pageNum,
    total = total,
    rows = rows,
    context = context,
    reset = true,
)
