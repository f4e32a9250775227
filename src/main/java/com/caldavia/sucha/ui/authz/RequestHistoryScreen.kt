package com.caldavia.sucha.ui.authz

import android.content.Context
import androidx.compose.foundation.background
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.loc.AddressResolver
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.ui.common.EmptyHint
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Locale

private val requestHistoryTypes = listOf(
    AuthzHistoryType(1, "手机定位"),
    AuthzHistoryType(2, "实时跟踪"),
    AuthzHistoryType(3, "微信定位"),
    AuthzHistoryType(4, "QQ定位"),
)

/**
 * 我发出的定位请求（每 10 秒自动刷新）：查看对方位置（会员）、复制坐标、解除授权、再次发起。
 */
@Composable
fun RequestHistoryScreen(
    type: Int,
    onBack: () -> Unit,
    onLoginRequired: () -> Unit,
    onVipRequired: () -> Unit,
    onJumpToLocate: (Int) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val loadMutex = remember { Mutex() }
    val refreshing = remember { mutableStateOf(false) }
    val selectedType = remember { mutableIntStateOf(type) }
    val records = remember { mutableStateOf<List<AuthzRequestRecord>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val nowMs = remember { mutableStateOf(System.currentTimeMillis()) }
    val expandedId = remember { mutableStateOf<Long?>(null) }
    val position = remember { mutableStateOf<AuthzPosition?>(null) }
    val positionError = remember { mutableStateOf<String?>(null) }
    val positionAddress = remember { mutableStateOf<String?>(null) }
    val positionLoading = remember { mutableStateOf(false) }
    val vipActive = Session.isVip()
    val copy = remember(clipboard, context) { RequestHistoryCopyCoordinates(clipboard, context) }

    LaunchedEffect(selectedType.intValue) {
        records.value = emptyList()
        expandedId.value = null
        requestHistoryAutoRefresh(loadMutex, refreshing, selectedType, records, error, nowMs, onLoginRequired, context)
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar(title = "定位请求记录", onBack = onBack) {
                AuthzRefreshChip(refreshing.value, {
                    refreshNow(scope, refreshing, loadMutex, selectedType, records, error, nowMs, onLoginRequired, context)
                }, Modifier.padding(end = 12.dp))
            }
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(requestHistoryTypes) { t ->
                    val on = t.type == selectedType.intValue
                    Text(
                        t.label,
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (on) SuchaCyan else Color(0xCCFFFFFF))
                            .clickable { selectedType.intValue = t.type }
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                        color = if (on) Color.White else SuchaSubText,
                        fontSize = 13.sp,
                        fontWeight = if (on) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
            val list = records.value
            if (list.isEmpty()) {
                EmptyHint(error.value ?: if (refreshing.value) "加载中…" else "暂无定位请求记录", modifier = Modifier.padding(24.dp))
                Text(
                    "去发起定位 ›",
                    modifier = Modifier.padding(horizontal = 24.dp).clickable { onJumpToLocate(selectedType.intValue) },
                    color = SuchaCyanDeep,
                    fontWeight = FontWeight.Bold,
                )
            } else {
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(
                        list.size,
                        key = RequestHistoryItemKey({ (it as AuthzRequestRecord).requestId }, list),
                        contentType = RequestHistoryItemContentType(RequestHistoryNoContentType, list),
                    ) { index ->
                        val record = list[index]
                        val expanded = expandedId.value == record.requestId
                        RequestHistoryItem(
                            record = record,
                            nowMs = nowMs.value,
                            refreshing = refreshing.value,
                            vipActive = vipActive,
                            expanded = expanded,
                            position = if (expanded) position.value else null,
                            positionLoading = expanded && positionLoading.value,
                            positionError = if (expanded) positionError.value else null,
                            positionAddress = if (expanded) positionAddress.value else null,
                            onToggle = RequestHistoryTogglePositionAction(
                                record, vipActive, scope, expandedId, position, positionError, positionAddress, positionLoading, context, onLoginRequired,
                            ),
                            onStartRequest = RequestHistoryStartRequestAction(onJumpToLocate, record),
                            onCancel = RequestHistoryCancelAction(
                                context, record, scope, refreshing, loadMutex, selectedType, records, error, nowMs, onLoginRequired,
                            ),
                            onVipRequired = onVipRequired,
                            onCopy = copy,
                        )
                    }
                }
            }
        }
    }
}

/** 读取所选类型的请求记录；并发调用依次执行。 */
internal suspend fun loadRecords(
    loadMutex: Mutex,
    refreshing: MutableState<Boolean>,
    selectedType: MutableIntState,
    records: MutableState<List<AuthzRequestRecord>>,
    error: MutableState<String?>,
    nowMs: MutableState<Long>,
    onRequireLogin: () -> Unit,
    context: Context,
) {
    loadMutex.withLock {
        refreshing.value = true
        val type = selectedType.intValue
        runCatching { AuthzRepository.loadRequestHistory(type) }
            .onSuccess { if (type == selectedType.intValue) { records.value = it.records; error.value = null } }
            .onFailure { e ->
                if (e is CancellationException) throw e
                if (e is ApiException && e.code == 401) onRequireLogin() else error.value = e.message ?: "加载失败，请稍后重试"
            }
        nowMs.value = System.currentTimeMillis()
        refreshing.value = false
    }
}

internal fun refreshNow(
    scope: CoroutineScope,
    refreshing: MutableState<Boolean>,
    loadMutex: Mutex,
    selectedType: MutableIntState,
    records: MutableState<List<AuthzRequestRecord>>,
    error: MutableState<String?>,
    nowMs: MutableState<Long>,
    onRequireLogin: () -> Unit,
    context: Context,
) {
    scope.launch { loadRecords(loadMutex, refreshing, selectedType, records, error, nowMs, onRequireLogin, context) }
}

/** 展开 / 收起一条记录的对方位置；仅会员可查看。 */
internal fun togglePosition(
    vipActive: Boolean,
    scope: CoroutineScope,
    expandedId: MutableState<Long?>,
    position: MutableState<AuthzPosition?>,
    positionError: MutableState<String?>,
    positionAddress: MutableState<String?>,
    positionLoading: MutableState<Boolean>,
    context: Context,
    onRequireLogin: () -> Unit,
    record: AuthzRequestRecord,
) {
    if (expandedId.value == record.requestId) {
        expandedId.value = null
        return
    }
    expandedId.value = record.requestId
    position.value = null
    positionAddress.value = null
    positionError.value = null
    if (!vipActive) {
        positionError.value = "开通会员后即可查看对方位置"
        return
    }
    positionLoading.value = true
    scope.launch {
        runCatching { AuthzRepository.requestInfo(record) }
            .onSuccess { p ->
                if (expandedId.value != record.requestId) return@onSuccess
                position.value = p
                if (p.latitude != null && p.longitude != null) {
                    val address = runCatching { AddressResolver.resolve(context, p.longitude, p.latitude) }.getOrNull()
                    if (expandedId.value == record.requestId) positionAddress.value = address
                } else {
                    positionError.value = when (resolveAuthzState(p.stateRaw, p.authEndTime)) {
                        AuthzVisualState.PENDING -> "对方尚未授权"
                        AuthzVisualState.REFUSED -> "对方已拒绝"
                        AuthzVisualState.EXPIRED -> "授权已过期"
                        else -> "暂未获取到对方位置"
                    }
                }
            }
            .onFailure { e ->
                if (e is ApiException && e.code == 401) onRequireLogin() else if (expandedId.value == record.requestId) positionError.value = e.message ?: "获取位置失败"
            }
        if (expandedId.value == record.requestId) positionLoading.value = false
    }
}

/** 一条请求记录：对象、状态、时间，展开时显示对方位置。 */
@Composable
fun RequestHistoryItem(
    record: AuthzRequestRecord,
    nowMs: Long,
    refreshing: Boolean,
    vipActive: Boolean,
    expanded: Boolean,
    position: AuthzPosition?,
    positionLoading: Boolean,
    positionError: String?,
    positionAddress: String?,
    onToggle: () -> Unit,
    onStartRequest: () -> Unit,
    onCancel: () -> Unit,
    onVipRequired: () -> Unit,
    onCopy: (Double, Double) -> Unit,
) {
    val state = record.visualState(nowMs)
    SuchaCard(padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(record.accountMasked, color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                Text(record.typeLabel, color = SuchaGrayText, fontSize = 11.sp)
            }
            AuthzStateTag(state)
        }
        Spacer(Modifier.height(6.dp))
        if (record.gsd.isNotBlank()) AuthzInfoRow("归属地", record.gsd)
        AuthzInfoRow("请求时间", formatAuthzTime(record.createTime))
        if (state == AuthzVisualState.AUTHORIZED) AuthzInfoRow("授权剩余", record.remainingText(nowMs), bold = true)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            if (state == AuthzVisualState.AUTHORIZED) {
                HistoryAction(if (expanded) "收起位置" else "查看位置", SuchaCyanDeep, onToggle)
                HistoryAction("解除授权", SuchaRed, onCancel)
            } else if (state != AuthzVisualState.PENDING) {
                HistoryAction("再次发起", SuchaCyanDeep, onStartRequest)
            }
        }
        if (expanded) {
            Spacer(Modifier.height(8.dp))
            when {
                positionLoading -> Text("正在获取对方位置…", color = SuchaGrayText, fontSize = 12.sp)
                position?.latitude != null && position.longitude != null -> {
                    val lat = position.latitude
                    val lng = position.longitude
                    AuthzInfoRow("对方位置", String.format(Locale.US, "%.6f, %.6f", lat, lng), bold = true)
                    if (!positionAddress.isNullOrBlank()) AuthzInfoRow("地址", positionAddress)
                    HistoryAction("复制坐标", SuchaCyanDeep) { onCopy(lat, lng) }
                }
                positionError != null -> {
                    Text(positionError, color = SuchaRed, fontSize = 12.sp)
                    if (!vipActive) HistoryAction("开通会员", SuchaGold, onVipRequired)
                }
            }
        }
    }
}

@Composable
private fun HistoryAction(text: String, color: Color, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier
            .padding(top = 4.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.1f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = color,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
