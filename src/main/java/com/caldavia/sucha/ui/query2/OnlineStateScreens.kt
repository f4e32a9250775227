/*
 * Shows two Compose screens for the online-state lookup: a history list fetched from Query2Repo
 * and a single result view built from values passed in by the caller. The history screen keeps its
 * loading, list, unavailable and error flags in remembered state. A LaunchedEffect keyed on
 * reloadKey fetches the records, and the refresh button and retry callbacks only bump that key to
 * run the fetch again. Failures are sorted into a login redirect, an unavailable notice or an
 * error message, and the body picks one view from these flags in a fixed priority. Both the list
 * cards and the result screen get the state color the same way: a parsed color string first, then
 * a lookup from the state text.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.coroutines.cancellation.CancellationException

import com.caldavia.sucha.core.net.FreeQueryHistoryRecord
import com.caldavia.sucha.core.net.Query2Repo
import com.caldavia.sucha.core.net.isQuery2EndpointMissing
import com.caldavia.sucha.core.net.isQuery2Unauthorized
import com.caldavia.sucha.core.net.query2ErrorText
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaCyanSoft
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * Type argument passed to Query2Repo.freeQueryHistory when this screen loads its records.
 */
const val ONLINE_STATE_FREE_TYPE = 2

@Composable
fun OnlineStateHistoryScreen(
    onBack: () -> Unit,
    onRequireLogin: () -> Unit,
    onOpenDetail: (FreeQueryHistoryRecord) -> Unit,
) {
    // Starts true so the first composition shows the loading block before the effect has run.
    var loading by remember { mutableStateOf(true) }
    var items by remember { mutableStateOf<List<FreeQueryHistoryRecord>>(emptyList()) }
    var unavailable by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Used only as the LaunchedEffect key, so incrementing it from refresh or retry restarts the
    // fetch and cancels any fetch still running.
    var reloadKey by remember { mutableIntStateOf(0) }

    LaunchedEffect(reloadKey) {
        // All flags are reset before each fetch so an earlier unavailable or error view does not
        // stay on screen once loading ends.
        loading = true
        unavailable = false
        errorMessage = null
        // runCatching also catches CancellationException, which is raised when reloadKey changes
        // mid-fetch or the screen leaves composition; the failure branch rethrows it so the
        // cancelled run stops without clearing items or showing an error.
        runCatching { Query2Repo.freeQueryHistory(ONLINE_STATE_FREE_TYPE) }
            .onSuccess {
                items = it
            }
            .onFailure { error ->
                if (error is CancellationException) throw error
                items = emptyList()
                // An unauthorized error calls onRequireLogin and sets no flag, so once loading
                // ends the empty-list block shows; a missing endpoint sets unavailable; any other
                // error stores the text from query2ErrorText.
                when {
                    error.isQuery2Unauthorized() -> onRequireLogin()
                    error.isQuery2EndpointMissing() -> unavailable = true
                    else -> errorMessage = error.query2ErrorText()
                }
            }
        // Reached after success or a handled failure, but not after a rethrown cancellation; the
        // restarted effect sets loading again itself.
        loading = false
    }

    Q2Scaffold(
        title = "在网状态查询记录",
        onBack = onBack,
        actions = {
            Q2TopBarAction(text = "刷新") {
                reloadKey += 1
            }
        },
    ) {
        // Branch order sets the priority: loading hides everything, unavailable wins over an error
        // message, and the empty block shows only when no flag is set, for example after an
        // unauthorized failure has cleared items.
        when {
            loading -> Q2LoadingBlock("查询记录加载中…")
            unavailable -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 18.dp, vertical = 16.dp),
            ) {
                Q2UnavailableCard(
                    title = "在网状态记录接口暂不可用",
                    body = "后端（backend.example）暂未提供在网状态历史接口，实测 POST /api/free/myFreeList?type=2 之外的旧接口均返回 404。",
                    detail = "当前读取免费查询归档接口 POST /api/free/myFreeList（type=2）。",
                    onRetry = { reloadKey += 1 },
                )
            }
            errorMessage != null -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 18.dp, vertical = 16.dp),
            ) {
                // errorMessage is a delegated var, so it is not smart-cast; the !! relies on the
                // branch condition checked just above.
                Q2ErrorCard(
                    message = errorMessage!!,
                    onRetry = { reloadKey += 1 },
                )
            }
            items.isEmpty() -> Q2EmptyBlock(
                title = "暂无查询记录",
                body = "完成在网状态查询后，记录会自动保存在这里",
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = 18.dp,
                    top = 14.dp,
                    end = 18.dp,
                    bottom = 34.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The header and footer are extra list items placed around the records, so they
                // scroll together with them.
                item {
                    HistoryHeader(items)
                }
                itemsIndexed(items) { _, record ->
                    OnlineStateHistoryCard(
                        record = record,
                        onClick = { onOpenDetail(record) },
                    )
                }
                item {
                    OnlineStateHistoryFooter()
                }
            }
        }
    }
}

@Composable
private fun OnlineStateHistoryCard(
    record: FreeQueryHistoryRecord,
    onClick: () -> Unit,
) {
    // A color string on the record wins; when parseQ2Color returns null the color falls back to
    // onlineStateColor of the raw state text, which may be blank, unlike the chip label that
    // substitutes a placeholder.
    val color = parseQ2Color(record.stateColor) ?: onlineStateColor(record.stateText)
    SuchaCard(radius = 14.dp, accent = SuchaCyan) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(Brush.linearGradient(listOf(SuchaCyanSoft, Color(0xFFD8E9FF))))
                    .border(0.8.dp, SuchaCyan.copy(alpha = 0.28f), RoundedCornerShape(13.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Phone, null, Modifier.size(20.dp), tint = SuchaCyanDeep)
            }
            Spacer(Modifier.width(11.dp))
            // weight(1f) gives the text column the leftover width, so the trailing arrow stays at
            // the right edge and a long number is cut to one line with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = record.phone.ifBlank { "未知号码" },
                        color = SuchaText,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 0.4.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.width(8.dp))
                    Q2Chip(record.stateText.ifBlank { "未知状态" }, color)
                }
                Spacer(Modifier.height(5.dp))
                Text(
                    text = record.createTime.ifBlank { "时间未知" },
                    color = SuchaGrayText,
                    fontSize = 10.5.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 0.4.sp,
                )
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(20.dp), tint = SuchaGrayText)
        }
    }
}

@Composable
fun OnlineStateResultScreen(
    phone: String,
    stateText: String,
    stateColorHex: String,
    queryTime: String,
    onBack: () -> Unit,
) {
    // A blank state becomes the placeholder label before the color lookup, so onlineStateColor
    // receives the placeholder rather than an empty string.
    val stateLabel = stateText.ifBlank { "未知状态" }
    val color = parseQ2Color(stateColorHex) ?: onlineStateColor(stateLabel)
    Q2Scaffold(title = "查询结果", onBack = onBack) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 18.dp,
                top = 16.dp,
                end = 18.dp,
                bottom = 34.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                OnlineStateResultHeader()
            }
            item {
                ResultStatus(
                    phone = phone,
                    stateLabel = stateLabel,
                    color = color,
                    queryTime = queryTime,
                )
            }
            item {
                OnlineStateResultFooter()
            }
            item {
                ResultHint(color, stateLabel)
            }
        }
    }
}
