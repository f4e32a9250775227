/*
 * Runs an emergency SOS screen that reports the user's location to the backend, lets the user
 * fetch that location again, and shows a paged SOS history. All data lives in Compose state inside
 * SosScreen. The pending flag ties the SOS button to reportSos, locating guards the location
 * fetches, and historyLoading, historyHasMore and historyError gate loadHistory. On first
 * composition the effect requests history page 1, fills the address from the stored last address
 * and then from a fresh fix, and finally collects the list layout to request later pages. The
 * history card picks a hint from those flags before it falls back to the rows.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.loc.AddressResolver
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.ui.common.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A page that returns fewer rows than this is treated as the last one by loadHistory.
 */
private const val SosPageSize = 10

@Composable
fun SosScreen(onUnauthorized: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var records by remember { mutableStateOf<List<SosRecord>>(emptyList()) }
    var notice by remember { mutableStateOf("") }
    var locationState by remember { mutableStateOf<LocationFix>(LocationFix.Idle) }
    var address by remember { mutableStateOf("") }
    var locating by remember { mutableStateOf(false) }
    var pending by remember { mutableStateOf(false) }
    var showPending by remember { mutableStateOf(false) }
    var confirming by remember { mutableStateOf(false) }
    var completeVisible by remember { mutableStateOf(false) }
    var historyLoading by remember { mutableStateOf(false) }
    var historyPage by remember { mutableIntStateOf(0) }
    var historyHasMore by remember { mutableStateOf(true) }
    var historyError by remember { mutableStateOf(false) }
    var historyDone by remember { mutableStateOf(false) }
    var historyEmpty by remember { mutableStateOf(false) }

    val historyListState = rememberLazyListState()
    // These copies let the collector, started once in LaunchedEffect(Unit), read the latest paging
    // flags instead of the values from the first composition.
    val currentPage by rememberUpdatedState(historyPage)
    val currentLoading by rememberUpdatedState(historyLoading)
    val currentHasMore by rememberUpdatedState(historyHasMore)
    val currentHasError by rememberUpdatedState(historyError)

    // The report sends the resolved address if there is one, else the readable form of the raw
    // fix. Any outcome that ends the report clears pending and showPending, which re-enables the
    // SOS button.
    val reportSos = suspend {
        runCatching {
            Api.rest.sosReport(
                buildJsonObject {
                    put("location", address.ifBlank { readableLocation(locationState) })
                },
            )
        }.onFailure { throwable ->
            pending = false
            showPending = false
            // A thrown call gives null from getOrNull, so the let block below is skipped and only
            // this reset and the toast apply.
            toast(context, "上报失败，请重试")
        }.getOrNull()?.let { envelope ->
            if (envelope.showApiError(context)) {
                pending = false
                showPending = false
                Unit
            } else if (!pending) {
                Unit
            } else {
                // After a one-second pause the completion state is set, and only then is the
                // button released.
                delay(1_000)
                completeVisible = true
                pending = false
                showPending = false
            }
        }
        // Makes the lambda's result Unit on every path, whatever the let chain produced.
        Unit
    }

    suspend fun refreshLocation() {
        // A second tap while a fetch is running returns at once, so there is only one fetch at a
        // time.
        if (locating) return
        locating = true
        try {
            val fix = runCatching { Locator.currentFix(context) }.getOrNull()
            if (fix != null) {
                locationState = fix
                // If resolving fails, address becomes empty and the location row falls back to
                // readableLocation(locationState).
                address = runCatching { AddressResolver.resolve(context, fix) }.getOrNull().orEmpty()
            } else if (Locator.hasPermission(context)) {
                toast(context, Locator.lastStatusText ?: "定位失败，请检查定位服务是否开启")
            }
        } finally {
            // Runs even if resolving throws, so the refetch link never stays disabled.
            locating = false
        }
    }

    suspend fun loadHistory(page: Int, refresh: Boolean) {
        // Refresh skips only the in-flight check. A next-page load also stops when there are no
        // more pages or the last load failed, until a refresh clears those flags.
        if (historyLoading || (!refresh && (!historyHasMore || historyError))) return
        historyLoading = true
        runCatching {
            Api.service.sosHistory(buildJsonObject { put("page", page) })
        }.onSuccess { envelope ->
            if (envelope.code == 200 || envelope.code == 0) {
                // Codes 200 and 0 both count as success.
                val parsed = envelope.data.jsonRows().mapIndexed { index, row -> toSosRecord(row, index) }
                val current = if (refresh) emptyList() else records
                // Keep only rows not already listed, each key once.
                val seen = current.mapTo(HashSet(), SosRecord::dedupeKey)
                val incoming = parsed.filterNot { seen.contains(it.dedupeKey) }.distinctBy { it.dedupeKey }
                records = current + incoming
                historyPage = page
                // Example: 10 parsed rows with 3 new gives true, 7 parsed rows gives false, and 10
                // rows that are all duplicates gives false, which stops paging.
                historyHasMore = incoming.isNotEmpty() && parsed.size >= SosPageSize
                historyError = false
                historyEmpty = false
            } else if (refresh) {
                records = emptyList()
                historyHasMore = false
                historyEmpty = true
            } else {
                historyError = true
            }
        }.onFailure { throwable ->
            if (throwable.isUnauthorized()) {
                // Paging stops before the caller is told about the lost authorization.
                historyHasMore = false
                onUnauthorized()
            } else if (refresh) {
                records = emptyList()
                historyError = true
                historyEmpty = false
            } else {
                historyError = true
            }
        }
        // Set on every outcome, so the "loading" and "more" hints no longer match once any load
        // has finished.
        historyDone = true
        historyLoading = false
    }

    fun load(refresh: Boolean) {
        // Refresh always restarts at page 1. Otherwise the load asks for the page after the last
        // one that succeeded.
        scope.launch { loadHistory(if (refresh) 1 else currentPage + 1, refresh) }
    }

    LaunchedEffect(Unit) {
        // This launches in the screen scope and does not wait, so history loads while the location
        // is being fetched.
        load(true)
        // The stored last address shows right away. It is replaced by the resolved address, or by
        // an empty string if resolving fails.
        address = ApiStore.ident.lastAddr
        locating = true
        runCatching { Locator.currentFix(context) }.onSuccess { fix ->
            if (fix != null) {
                locationState = fix
                address = runCatching { AddressResolver.resolve(context, fix) }
                    .getOrNull()
                    .orEmpty()
            } else if (Locator.hasPermission(context)) {
                toast(context, Locator.lastStatusText ?: "定位失败，请检查定位服务是否开启")
            }
        }
        locating = false

        // Only changes in the last visible index reach the check below, so each index is tested
        // once per change.
        snapshotFlow { historyListState.layoutInfo }
            .map { it.visibleItemsInfo.lastOrNull()?.index }
            .distinctUntilChanged()
            .collect { lastVisibleIndex ->
                if (
                    lastVisibleIndex != null &&
                    lastVisibleIndex >= listOf(records.size - 3, 0).max() &&
                    currentHasMore &&
                    !currentHasError &&
                    !currentLoading
                ) {
                    load(false)
                }
            }
    }

    AppPage {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            AppCard(background = C.Danger) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Outlined.Warning, null, tint = Color.White, modifier = Modifier.size(24.dp))
                    Text("紧急SOS上报", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
                Text("触发后上报智控，并联动地磅管理员与司机电话", color = Color.White, fontSize = 14.sp)
                Row(
                    modifier = Modifier.padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(Icons.Outlined.LocationOn, null, tint = Color.White, modifier = Modifier.size(16.dp))
                    Text(
                        text = address.ifBlank { readableLocation(locationState) },
                        color = Color.White,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        text = "重新定位",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable(enabled = !locating) {
                            scope.launch { refreshLocation() }
                        },
                    )
                }
                // The click sets pending before it launches the report, so the button is disabled
                // and shows loading until reportSos clears the flag.
                PrimaryButton(
                    text = "● 紧急SOS",
                    onClick = {
                        confirming = true
                        pending = true
                        showPending = true
                        scope.launch { reportSos() }
                    },
                    enabled = !pending,
                    loading = pending,
                    background = C.Danger,
                    foreground = Color.White,
                    pressedBackground = Color.White,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            AppCard {
                Text("SOS记录 (90天)", color = Color(0xFF333333), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The first matching branch wins. Before any load has finished, historyHasMore
                // starts true, so an empty list shows the "more" hint.
                when {
                    records.isEmpty() && historyLoading && !historyDone -> EmptyHint("正在加载SOS记录…")
                    records.isEmpty() && historyHasMore && !historyError && !historyDone -> EmptyHint("有更多记录，下滑加载")
                    records.isEmpty() && historyDone && historyEmpty -> EmptyHint("近期无SOS记录")
                    // Retry calls loadHistory directly with a refresh, so the error flag does not
                    // block it.
                    records.isEmpty() && historyError -> ErrorPrompt(
                        message = "SOS记录加载失败",
                        onRetry = { scope.launch { loadHistory(1, true) } },
                    )
                    else -> {
                        records.forEachIndexed { index, record ->
                            if (index > 0) RowSeparator()
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(record.time, color = Color(0xFF333333), fontSize = 14.sp)
                                    Text(record.mobile, color = C.TextMuted, fontSize = 13.sp)
                                }
                                Text(record.flag, color = C.Danger, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                        listLoadMore(
                                hasMore = historyHasMore,
                                loading = historyLoading,
                                error = historyError,
                                empty = false,
                            )
                    }
                }
            }
        }
    }

}
