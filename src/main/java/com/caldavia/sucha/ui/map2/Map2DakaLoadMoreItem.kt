/*
 * Draws the pill-shaped footer row at the end of the clock-in list and fetches the next page when
 * it is tapped. The class holds the same Compose state objects that the loaders receive. A tap
 * first bumps pageNum, then launches map2DakaListScreenLoad with reset = false in the supplied
 * scope. The label reads loadingMore, rows and total, so it redraws whenever any of those states
 * changes.
 */
package com.caldavia.sucha.ui.map2

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.ClockInItem
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every field is passed through unchanged to the loader on each tap, so callers must give this the
 * same state instances that the list screen uses.
 */
internal class Map2DakaLoadMoreItem(
    private val scope: CoroutineScope,
    private val context: Context,
    private val loadingMore: MutableState<Boolean>,
    private val pageNum: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val total: MutableIntState,
    private val rows: MutableState<List<ClockInItem>>,
) {
    /**
     * This takes the LazyItemScope so it can serve as a lazy-list item body, and with(itemScope)
     * makes that scope the receiver.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) = with(itemScope) {
        // Advances to the next page and appends it, unless a page is already loading
        val onClick = remember(scope, context) {
            {
                // Reading .value when the lambda runs gets the flag as it is at tap time, so
                // remembering the lambda keyed only on scope and context does not freeze it.
                if (!loadingMore.value) {
                    // The page number is raised before the launch, so the loader is handed state
                    // already pointing at the next page, for example 1 becomes 2.
                    pageNum.intValue = pageNum.intValue + 1
                    // The loader suspends, so it has to run in a coroutine from the given scope
                    // rather than directly inside the click callback.
                    scope.launch {
                        // Passing reset = false here differs from the initial and reload helpers,
                        // which both pass true.
                        map2DakaListScreenLoad(
                            loading = loading,
                            error = error,
                            loadingMore = loadingMore,
                            pageNum = pageNum,
                            total = total,
                            rows = rows,
                            context = context,
                            reset = false,
                        )
                    }
                }
            }
        }
        // RoundedCornerShape(50) gives fully rounded pill ends, and clipping before clickable
        // keeps the ripple inside that shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(50))
                .border(0.8.dp, SuchaCyan.copy(alpha = 0.3f), RoundedCornerShape(50))
                .clickable(onClick = onClick)
                .padding(vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            // For example, with 20 rows loaded out of 57 this reads 加载更多（20/57）.
            Text(
                text = if (loadingMore.value) "加载中…" else "加载更多（${rows.value.size}/${total.intValue}）",
                color = SuchaCyanDeep,
                fontSize = 12.sp,
            )
        }
    }
}
