package com.caldavia.sucha.ui.map2

import android.content.Context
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.ClockInItem
import com.caldavia.sucha.core.net.Map2Api
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.map.TencentMapView
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

// ── 打卡地图：本人打卡列表（分页）+ 地图上的打卡点 ──

@Composable
fun Map2DakaListScreen(
    onBack: () -> Unit,
    onNewDaka: () -> Unit,
    onOpenDetail: (Long, String) -> Unit,
    onOpenPhoto: (String, String) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val loadingMore = remember { mutableStateOf(false) }
    val pageNum = remember { mutableIntStateOf(1) }
    val total = remember { mutableIntStateOf(0) }
    val rows = remember { mutableStateOf<List<ClockInItem>>(emptyList()) }
    LaunchedEffect(Unit) { map2DakaInitialLoad(loading, error, loadingMore, pageNum, total, rows, ctx) }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            Map2Header("打卡地图", "MAP.CHECK-IN", onBack) {
                Map2ActionChip("新打卡", Map2DakaOpenDaka(onNewDaka))
            }
            val list = rows.value
            when {
                loading.value -> Box(Modifier.weight(1f).fillMaxWidth()) { LoadingView("打卡记录加载中…") }
                list.isEmpty() -> Box(Modifier.weight(1f).fillMaxWidth()) {
                    val err = error.value
                    Map2EmptyHint(
                        err ?: "还没有打卡记录",
                        if (err != null) "请检查登录状态与网络后重试" else "拍照打卡后，打卡点会显示在地图上",
                        "static/tech/round/map/xiangjidaka.png",
                        if (err != null) "重新加载" else "去打卡",
                        if (err != null) ({ scope.launch { map2DakaReloadLoad(loading, error, loadingMore, pageNum, total, rows, ctx) }; Unit }) else onNewDaka,
                    )
                }
                else -> {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(190.dp)
                            .padding(horizontal = 18.dp)
                            .clip(cutCornerShape(18.dp, 8.dp)),
                    ) {
                        TencentMapView(
                            lng = list.first().longitude,
                            lat = list.first().latitude,
                            zoom = 13f,
                            modifier = Modifier.fillMaxSize(),
                            markers = list.map { it.latitude to it.longitude },
                            isNightMap = false,
                            showMarker = false,
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    LazyColumn(
                        Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(start = 18.dp, end = 18.dp, bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        items(list, key = { it.id }) { item ->
                            DakaCard(item, Map2DakaPhotoClick(onOpenPhoto), Map2DakaOpenDetail(onOpenDetail, item))
                        }
                        if (list.size < total.intValue) {
                            item { Map2DakaLoadMoreItem(scope, ctx, loadingMore, pageNum, loading, error, total, rows)(this) }
                        }
                    }
                }
            }
        }
    }
}

/** 加载一页打卡记录：reset 时从第 1 页重来，否则把 [pageNum] 页接在后面。 */
suspend fun map2DakaListScreenLoad(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    loadingMore: MutableState<Boolean>,
    pageNum: MutableIntState,
    total: MutableIntState,
    rows: MutableState<List<ClockInItem>>,
    context: Context,
    reset: Boolean,
) {
    if (!Session.isLoggedIn) {
        loading.value = false
        error.value = "请先登录后查看打卡记录"
        return
    }
    if (reset) {
        pageNum.intValue = 1
        loading.value = true
    } else {
        loadingMore.value = true
    }
    error.value = null
    runCatching { Map2Api.service.clockInList(pageNum = pageNum.intValue) }
        .onSuccess { page ->
            total.intValue = page.total
            rows.value = if (reset) page.rows else rows.value + page.rows
        }
        .onFailure {
            if (it is CancellationException) throw it
            // A failed follow-on page is asked for again by the next tap.
            if (!reset) pageNum.intValue -= 1
            error.value = it.message ?: "加载失败"
            if (!reset) toast(context, error.value ?: "加载失败")
        }
    loading.value = false
    loadingMore.value = false
}

/** 打卡卡片：缩略图（点开看大图）+ 时间 / 地址，点卡片进入当天明细。 */
@Composable
fun DakaCard(item: ClockInItem, onPhoto: (String) -> Unit, onOpen: () -> Unit) {
    Map2GlassCard(Modifier.fillMaxWidth(), contentPadding = 10.dp, onClick = onOpen) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(SuchaCyan.copy(alpha = 0.08f))
                    .clickable(enabled = item.img.isNotBlank()) { onPhoto(item.img) },
                contentAlignment = Alignment.Center,
            ) {
                if (item.img.isNotBlank()) {
                    AsyncImage(item.img, "打卡照片", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    AssetImage("static/tech/round/map/xiangjidaka.png", Modifier.size(26.dp))
                }
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(item.createTime, color = SuchaText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    item.address.ifBlank { "—" },
                    color = SuchaSubText,
                    fontSize = 11.5.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
internal fun Map2ActionChip(text: String, onClick: () -> Unit) {
    Box(
        Modifier
            .clip(cutCornerShape(8.dp, 4.dp))
            .background(SuchaCyan.copy(alpha = .10f))
            .border(.7.dp, SuchaCyan.copy(alpha = .30f), cutCornerShape(8.dp, 4.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 9.dp, vertical = 5.dp),
    ) { Text(text, color = SuchaCyanDeep, fontSize = 11.sp, fontWeight = FontWeight.SemiBold) }
}

// ── 某天的打卡明细：日期筛选 + 勾选的打卡点显示在地图上 ──

@Composable
fun Map2DakaDetailScreen(logId: Long, date: String, onBack: () -> Unit, onOpenPhoto: (String, String) -> Unit) {
    val scope = rememberCoroutineScope()
    val filterDate = remember { mutableStateOf(date) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf("") }
    val pageNum = remember { mutableIntStateOf(1) }
    val total = remember { mutableIntStateOf(0) }
    val rows = remember { mutableStateOf<List<ClockInItem>>(emptyList()) }
    val dates = remember { mutableStateOf<List<String>>(emptyList()) }
    val selectedIds = remember { mutableStateOf<Set<Long>>(emptySet()) }
    val centerLat = remember { mutableStateOf(Double.NaN) }
    val centerLon = remember { mutableStateOf(Double.NaN) }
    LaunchedEffect(Unit) {
        loadFilteredDetail(filterDate, loading, error, pageNum, date, total, rows, dates, selectedIds, logId, centerLat, centerLon)
    }
    val selectedRows = rows.value.filter { it.id in selectedIds.value }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            Map2Header("打卡明细", "MAP.CHECK-IN.DAY", onBack) {
                Map2DakaDetailStatusPill(selectedRows, loading, rows)()
            }
            LazyRow(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                val allChip = Map2DakaDetailDateChipItem(scope, date, logId, filterDate, pageNum, loading, error, total, rows, dates, selectedIds, centerLat, centerLon)
                item { with(allChip) { invoke() } }
                val chip = DateChipItem(dates.value, scope, date, logId, filterDate, pageNum, loading, error, total, rows, dates, selectedIds, centerLat, centerLon)
                items(dates.value.size) { index -> chip(this, index) }
            }
            if (!centerLat.value.isNaN()) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .padding(horizontal = 18.dp)
                        .clip(cutCornerShape(18.dp, 8.dp)),
                ) {
                    TencentMapView(
                        lng = centerLon.value,
                        lat = centerLat.value,
                        zoom = 15f,
                        modifier = Modifier.fillMaxSize(),
                        markers = selectedRows.map { it.latitude to it.longitude },
                        isNightMap = false,
                        showMarker = false,
                    )
                }
            }
            when {
                loading.value -> Box(Modifier.weight(1f).fillMaxWidth()) { LoadingView("打卡明细加载中…") }
                rows.value.isEmpty() -> Box(Modifier.weight(1f).fillMaxWidth()) {
                    Map2EmptyHint(error.value.ifBlank { "这一天没有打卡记录" }, image = "static/tech/round/map/xiangjidaka.png")
                }
                else -> LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = 10.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    val content = Map2DakaDetailItemContent(rows.value, selectedIds, centerLat, centerLon, onOpenPhoto)
                    items(rows.value.size, key = { rows.value[it].id }) { index -> content(this, index) }
                }
            }
        }
    }
}

/**
 * 加载打卡明细：[date] 为空取全部，否则只取那一天；replace 时替换列表并选中全部，否则追加下一页。
 * 日期条（dates）取自本人全部打卡的日期；地图中心落在 [id] 那条打卡上（不在列表时取第一条）。
 */
suspend fun loadDetail(
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    pageNum: MutableIntState,
    initialDate: String,
    total: MutableIntState,
    rows: MutableState<List<ClockInItem>>,
    dates: MutableState<List<String>>,
    selectedIds: MutableState<Set<Long>>,
    id: Long,
    centerLat: MutableState<Double>,
    centerLon: MutableState<Double>,
    date: String,
    replace: Boolean,
) {
    if (replace) loading.value = true
    error.value = ""
    runCatching {
        if (dates.value.isEmpty()) {
            dates.value = Map2Api.service.clockInList().rows
                .map { it.createTime.substringBefore(" ").trim() }
                .filter { it.isNotEmpty() }
                .distinct()
        }
        Map2Api.service.clockInList(pageNum = pageNum.intValue, lockInDate = date.ifBlank { null })
    }.onSuccess { page ->
        total.intValue = page.total
        rows.value = if (replace) page.rows else rows.value + page.rows
        selectedIds.value = if (replace) page.rows.map { it.id }.toSet() else selectedIds.value + page.rows.map { it.id }
        val focus = rows.value.firstOrNull { it.id == id } ?: rows.value.firstOrNull()
        if (focus != null) {
            centerLat.value = focus.latitude
            centerLon.value = focus.longitude
        }
    }.onFailure { error.value = it.message ?: "加载失败" }
    loading.value = false
}

/** 日期筛选条上的一枚日期片 */
@Composable
fun DateChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .clip(cutCornerShape(12.dp, 5.dp))
            .background(if (selected) SuchaCyan.copy(alpha = .16f) else Color(0xD0FFFFFF))
            .border(.8.dp, SuchaCyan.copy(alpha = if (selected) .42f else .18f), cutCornerShape(12.dp, 5.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
    ) {
        Text(label, color = if (selected) SuchaCyanDeep else SuchaGrayText, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

// ── 水印照片全屏查看 ──

@Composable
fun Map2PhotoViewerScreen(url: String, title: String, onBack: () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        // The header is drawn for the pages' light background; the photo alone sits on black.
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            Map2Header(title, "MAP.PHOTO", onBack)
            Box(Modifier.weight(1f).fillMaxWidth().background(Color.Black), contentAlignment = Alignment.Center) {
                if (url.isBlank()) {
                    Text("照片地址为空", color = SuchaGrayText, fontSize = 13.sp)
                } else {
                    AsyncImage(url, title, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                }
            }
        }
    }
}
