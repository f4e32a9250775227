/*
 * Shows a fence's enter and leave records as a timeline grouped by date, with chips to switch
 * between the user's fences. The launch effect checks the session and may load the fence list to
 * pick a starting fence. It then loads that fence's records and, when the caller supplied a fence,
 * fetches the list afterwards only to fill the chips. `load` is shared by the effect, the refresh
 * button, the chips and the retry actions. A sequence counter in `load` keeps overlapping calls
 * from overwriting each other. The body picks one of four states: spinner, no fence or error,
 * empty list, or grouped timeline.
 */
package com.caldavia.sucha.ui.map2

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.FenceItem
import com.caldavia.sucha.core.net.FenceRecordItem
import com.caldavia.sucha.core.net.Map2Api
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.launch

/**
 * 电子围栏进出记录：围栏快速切换 + 按日期分组时间线。
 */
@Composable
fun Map2FenceHistoryScreen(initialFenceId: Long, initialFenceName: String, onBack: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means the fence list has not arrived yet; the chip row treats null the same as an empty
    // list.
    var fences by remember { mutableStateOf<List<FenceItem>?>(null) }
    var fenceId by remember { mutableStateOf(initialFenceId) }
    var fenceName by remember { mutableStateOf(initialFenceName) }
    var records by remember { mutableStateOf<List<FenceRecordItem>?>(null) }
    // Starts true, so the first frame shows the spinner instead of an empty-list hint before any
    // request is made.
    var loading by remember { mutableStateOf(true) }
    var listLoading by remember { mutableStateOf(false) }
    var errorText by remember { mutableStateOf<String?>(null) }
    // Counter used only by `load` to tell the newest request apart from older ones still in
    // flight.
    var loadSeq by remember { mutableStateOf(0) }

    // Picks the first fence only when no fence is chosen yet. For example, with fences 7 and 9 and
    // fenceId 0, the screen switches to fence 7. A failure leaves an empty list and keeps any
    // earlier error text.
    suspend fun loadFences() {
        runCatching { Map2Api.service.myFences().unwrap() ?: emptyList() }
            .onSuccess {
                fences = it; if (fenceId == 0L && it.isNotEmpty()) { fenceId = it.first().fenceId; fenceName = it.first().fenceName }
            }
            .onFailure { fences = emptyList(); if (errorText == null) errorText = it.message ?: "围栏列表加载失败" }
    }

    suspend fun load(id: Long) {
        // Fence id 0 means no fence is chosen. The list is cleared without a request, the counter
        // is not bumped, and errorText is left as it is, so an earlier loadFences error stays
        // visible.
        if (id == 0L) { records = emptyList(); loading = false; return }
        listLoading = true
        // Example: a refresh takes seq 1, then a chip tap takes seq 2. When reply 1 arrives,
        // loadSeq is already 2, so the reply is dropped and the spinner stays on until reply 2
        // clears it.
        loadSeq += 1; val seq = loadSeq
        val result = runCatching { Map2Api.service.fenceRecords(id).unwrap() ?: emptyList() }
        // Only the newest request updates the screen; an older reply is dropped.
        if (seq != loadSeq) return
        result
            .onSuccess { records = it; errorText = null }
            .onFailure { records = emptyList(); errorText = it.message ?: "围栏记录加载失败"; toast(ctx, it.message ?: "加载失败") }
        // Both flags are cleared after the newest request succeeds or fails, so the spinner always ends.
        listLoading = false; loading = false
    }

    LaunchedEffect(Unit) {
        // Without a session no request is made; loading is switched off so the error hint replaces
        // the spinner.
        if (!Session.isLoggedIn) {
            loading = false; errorText = "请先登录后查看围栏记录"; return@LaunchedEffect
        }
        // The fence list is needed first only when no fence was passed in, because it supplies the
        // fenceId that load uses next.
        if (initialFenceId == 0L) {
            loadFences()
        }
        load(fenceId)
        if (initialFenceId != 0L) {
            // This fetch only fills the chips. A failure here is ignored and leaves fences null,
            // which hides the chip row.
            runCatching { Map2Api.service.myFences().unwrap() ?: emptyList() }.onSuccess { fences = it }
        }
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            Map2Header("围栏进出历史", "MAP.FENCE.LOG", onBack = onBack) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val count = records?.size ?: 0
                    // The pill shows syncing during either kind of load, otherwise the number of
                    // records currently held.
                    StatusPill(if (loading || listLoading) "SYNCING" else "$count LOGS", color = SuchaCyan, pulse = true)
                    Spacer(Modifier.width(8.dp))
                    Box(
                        Modifier.clip(cutCornerShape(8.dp, 4.dp)).background(SuchaCyan.copy(alpha = .10f))
                            .border(.7.dp, SuchaCyan.copy(alpha = .30f), cutCornerShape(8.dp, 4.dp))
                            .clickable { scope.launch { load(fenceId) } }.padding(horizontal = 9.dp, vertical = 5.dp)
                    ) { Text("刷新", color = SuchaCyanDeep, fontSize = 11.sp, fontWeight = FontWeight.SemiBold) }
                }
            }

            val fenceList = fences ?: emptyList()
            // Chips appear only when there is a choice to make. With zero or one fence, the
            // current fence name is shown as plain text if it is not blank.
            if (fenceList.size > 1) {
                LazyRow(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(fenceList) { f ->
                        val selected = f.fenceId == fenceId
                        // A tap sets fenceId and fenceName before loading, so the highlight and
                        // the card text switch at once. The new records arrive later through load.
                        Box(
                            Modifier.clip(cutCornerShape(12.dp, 5.dp)).background(if (selected) SuchaCyan.copy(alpha = .16f) else Color(0xD0FFFFFF))
                                .border(.8.dp, SuchaCyan.copy(alpha = if (selected) .42f else .18f), cutCornerShape(12.dp, 5.dp))
                                .clickable { fenceId = f.fenceId; fenceName = f.fenceName; scope.launch { load(f.fenceId) } }
                                .padding(horizontal = 12.dp, vertical = 7.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                AssetImage("static/tech/round/map/dianziweilan.png", Modifier.size(14.dp))
                                Spacer(Modifier.width(4.dp))
                                Text(f.fenceName, color = if (selected) SuchaCyanDeep else SuchaText, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
            } else if (fenceName.isNotBlank()) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    AssetImage("static/tech/round/map/dianziweilan.png", Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("围栏：$fenceName", color = SuchaSubText, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
                Spacer(Modifier.height(6.dp))
            }

            when {
                // The loading states take priority over every other state, including an error on a
                // chosen fence.
                loading || listLoading -> Box(Modifier.weight(1f).fillMaxWidth()) { LoadingView("围栏记录加载中…") }
                // Reached when no fence was chosen, either because the user has none, the fence
                // list failed, or the session check failed.
                fenceId == 0L -> Box(Modifier.weight(1f).fillMaxWidth()) {
                    // A retry is offered only after a failure. It reloads the fence list, then the chosen fence's records.
                    val onReload: (() -> Unit)? = if (errorText != null) ({ scope.launch { loadFences(); load(fenceId) } }) else null
                    // When an error is set, it is used as both the title and the body, and the
                    // reload button is shown. Without an error, the no-fence hint has no button.
                    Map2EmptyHint(errorText ?: "还没有电子围栏", errorText ?: "先在「电子围栏」页创建围栏，家人进出后这里会生成历史记录", "static/tech/round/map/dianziweilan.png", if (errorText != null) "重新加载" else null, onReload)
                }
                else -> {
                    val list = records ?: emptyList()
                    if (list.isEmpty()) {
                        Box(Modifier.weight(1f).fillMaxWidth()) {
                            Map2EmptyHint("暂无进出记录", "围栏生效后，家人进入/离开时会记录在这里（真实接口暂无数据）", "static/tech/round/map/dianziweilan.png", "刷新", onAction = { scope.launch { load(fenceId) } })
                        }
                    } else {
                        // The key is the text before the first space of recordTime. For example,
                        // "a b" becomes "a", a value with no space stays whole, and a blank value
                        // goes into the unknown-time group. groupBy keeps groups in the order they
                        // first appear in the reply.
                        val grouped = list.groupBy { it.recordTime.substringBefore(" ").ifBlank { "时间未知" } }
                        LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(horizontal = 18.dp, vertical = 2.dp)) {
                            // Each date header is keyed by its group key, and groupBy keys are
                            // distinct, so header keys never collide. Record rows are added
                            // without keys.
                            grouped.forEach { (date, rows) ->
                                item(key = "date_$date") {
                                    Row(Modifier.fillMaxWidth().padding(bottom = 10.dp, top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                                        AssetImage("static/tech/round/map/dianziweilan.png", Modifier.size(22.dp))
                                        Spacer(Modifier.width(8.dp)); Text(date, color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                                        Spacer(Modifier.width(10.dp)); Box(Modifier.height(1.dp).weight(1f).background(SuchaCyan.copy(alpha = .18f)))
                                        Spacer(Modifier.width(8.dp)); Text("${rows.size} 条", color = SuchaGrayText, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                                    }
                                }
                                // The card gets the screen's current fenceName rather than a name
                                // taken from the record.
                                items(rows) { FenceRecordCard(it, fenceName) }
                            }
                            item { Spacer(Modifier.height(12.dp)) }
                        }
                    }
                }
            }
            // The footnote sits below whichever state is showing, outside the weighted area, so it
            // stays at the bottom.
            Map2Footnote("记录来自 GET /api/geoFence/queryRecord?fenceId=（鉴权）。type=0 进入 / 其余离开；手机号已脱敏展示。", Modifier.padding(horizontal = 18.dp))
            Spacer(Modifier.height(14.dp))
        }
    }
}

/**
 * Draws one record as a card whose accent colour follows isEnter: green for enter, orange for
 * anything else. The round badge, the action word and the trailing tag all switch together on that
 * flag.
 */
@Composable
private fun FenceRecordCard(item: FenceRecordItem, fenceName: String) {
    val enter = item.isEnter
    val accent = if (enter) SuchaGreen else SuchaOrange
    Row(
        Modifier.fillMaxWidth().padding(bottom = 8.dp)
            .clip(cutCornerShape(14.dp, 6.dp)).background(Color(0xCFFFFFFF))
            .border(.8.dp, accent.copy(alpha = .26f), cutCornerShape(14.dp, 6.dp))
            .padding(horizontal = 12.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(36.dp).clip(CircleShape).background(accent.copy(alpha = .12f))
                .border(.8.dp, accent.copy(alpha = .30f), CircleShape),
            contentAlignment = Alignment.Center
        ) { Text(if (enter) "入" else "出", color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
        Spacer(Modifier.width(10.dp))
        // The weight lets the text column take the width left between the badge and the tag; the
        // first line can wrap to two lines before it is cut off.
        Column(Modifier.weight(1f)) {
            // 脱敏手机号 + 进入/离开 + 围栏名
            Text("${map2MaskPhone(item.phone)} ${if (enter) "进入" else "离开"}${fenceName.ifBlank { "围栏" }}", color = SuchaText, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(3.dp))
            // A blank recordTime shows the same unknown-time label that the date grouping uses.
            Text(item.recordTime.ifBlank { "时间未知" }, color = SuchaGrayText, fontSize = 10.5.sp, fontFamily = FontFamily.Monospace)
        }
        Map2Tag(if (enter) "ENTER" else "LEAVE", accent)
    }
}
