/*
 * Draws the load-more pill at the end of a clock-in list and, on tap, fetches the next page into
 * shared state. The click raises pageNum, then launches a coroutine in scope that sets loading,
 * clears error and requests that page. On success it appends the rows, adds their raw ids to the
 * selection and loads the date list if none is held. On a failed response or exception it steps
 * pageNum back, so the next tap asks for the same page. The label shows loaded rows over total.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.core.net.ClockInItem
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every state holder is owned by the caller; this class only reads and writes them.
 */
class LoadMoreItem(
    private val scope: CoroutineScope,
    private val initialDate: String,
    private val id: Long,
    private val pageNum: MutableIntState,
    private val filterDate: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val total: MutableIntState,
    private val rows: MutableState<List<ClockInItem>>,
    private val dates: MutableState<List<String>>,
    private val selectedIds: MutableState<Set<Long>>,
    private val centerLat: MutableState<Double>,
    private val centerLon: MutableState<Double>
) {
    @Composable
    operator fun invoke(it: LazyItemScope) {
        // 加载更多按钮
        Box(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(50))
                .border(0.8.dp, SuchaCyan.copy(alpha = 0.3f), RoundedCornerShape(50))
                .clickable {
                    // The increment comes before the request so that the request uses the new
                    // page: after page 1 is shown, pageNum goes from 1 to 2 and page 2 is fetched.
                    pageNum.intValue++
                    scope.launch {
                        // The loading flag is cleared after both the success and the failure path,
                        // because every Exception other than cancellation is caught below.
                        loading.value = true
                        // Clearing error first stops an earlier failure message from showing while
                        // a retry is under way.
                        error.value = ""
                        try {
                            // Only dateStart and the page number vary; every other filter is
                            // passed as null, and the page size is fixed at 200.
                            val resp2 = ResourceApi.getClockInList(
                                dateStart = filterDate.value ?: initialDate,
                                dateEnd = null,
                                imei = null,
                                supervisor = null,
                                person = null,
                                matchType = null,
                                pageNum = pageNum.intValue,
                                pageSize = 200
                            )
                            // Both checks must pass; a 200 code with null data takes the failure
                            // branch and shows resp2.msg.
                            if (resp2.code == 200 && resp2.data != null) {
                                // New rows are appended, not replaced: 200 held plus 200 fetched
                                // gives 400. Assigning a new list is what triggers recomposition.
                                rows.value = rows.value + resp2.data.list
                                // Dates are fetched only while the list is empty; if that call
                                // returns null data, it stays empty and is tried again on the next
                                // successful page.
                                if (dates.value.isEmpty()) {
                                    dates.value = ResourceApi.getClockInDates(id)
                                        .data ?: emptyList()
                                }
                                // Set union ignores ids that are already selected, and rows whose
                                // rawId is null are left out.
                                selectedIds.value = selectedIds.value + resp2.data.list.mapNotNull { r -> r.rawId }
                            } else {
                                // Undoes the earlier increment: a failed page 2 puts pageNum back
                                // to 1, and the next tap asks for 2 again.
                                pageNum.intValue--
                                error.value = resp2.msg
                            }
                        } catch (e: CancellationException) {
                            // Rethrowing lets coroutine cancellation propagate instead of being
                            // reported as a load failure.
                            throw e
                        } catch (e: Exception) {
                            // Any other exception gets the same rollback, with a fixed message.
                            pageNum.intValue--
                            error.value = "加载失败"
                        }
                        loading.value = false
                    }
                }
                .padding(vertical = 9.dp),
            contentAlignment = Alignment.Center
        ) {
            // Reading rows and total here makes the label update as pages arrive, for example
            // 400/1000.
            Text(
                "加载更多（${rows.value.size}/${total.intValue}）",
                color = SuchaCyanDeep, fontSize = 11.5.sp
            )
        }
    }
}
