/*
 * Reloads the clock-in list by calling map2DakaListScreenLoad with reset = true and forwarding
 * every state holder and the context unchanged.
 */
package com.caldavia.sucha.ui.map2

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem

/**
 * The body is identical to map2DakaInitialLoad, so a reload and the first load run the same way.
 */
suspend fun map2DakaReloadLoad(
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
