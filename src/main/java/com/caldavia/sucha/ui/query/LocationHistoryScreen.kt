package com.caldavia.sucha.ui.query

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.core.net.AuthzRequestItemDto
import com.caldavia.sucha.core.net.RequestListBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.authz.AuthzVisualState
import com.caldavia.sucha.ui.authz.authzRemainingText
import com.caldavia.sucha.ui.authz.authzRequestTypeIcon
import com.caldavia.sucha.ui.authz.authzRequestTypeLabel
import com.caldavia.sucha.ui.authz.formatAuthzTime
import com.caldavia.sucha.ui.authz.maskAuthzAccount
import com.caldavia.sucha.ui.authz.resolveAuthzState
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreenDeep
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** At most this many records are listed; the count pill then shows shown/total. */
private const val HISTORY_SHOWN_MAX = 50

/**
 * 定位记录：我发出的某类定位请求及其状态，每 8 秒刷新；对方授权期内（会员）显示对方位置。
 */
@Composable
fun LocationHistoryScreen(
    type: Int,
    onBack: () -> Unit,
    onOpenLogin: () -> Unit,
    onOpenVip: () -> Unit,
) {
    StatusBarAppearance(true)
    val loadMutex = remember { Mutex() }
    val refreshing = remember { mutableStateOf(false) }
    val list = remember { mutableStateOf<List<AuthzRequestItemDto>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val pollingError = remember { mutableStateOf<String?>(null) }
    val nowMs = remember { mutableStateOf(System.currentTimeMillis()) }
    val lastUpdatedAt = remember { mutableStateOf<Long?>(null) }
    val vip = Session.isVip()

    LaunchedEffect(type, block = locationHistoryPoller(loadMutex, refreshing, type, list, error, pollingError, nowMs, lastUpdatedAt, onOpenLogin))

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            val records = list.value
            val shown = records.take(HISTORY_SHOWN_MAX)
            HudQueryHeader(
                title = "${authzRequestTypeLabel(type)}记录",
                english = "LOCATE.HISTORY",
                subtitle = pollingError.value ?: "每 8 秒自动刷新",
                onBack = onBack,
                trailing = if (lastUpdatedAt.value != null) locationHistoryCountPill(records.size > shown.size, shown, records.size) else null,
            )
            when {
                records.isEmpty() && lastUpdatedAt.value == null && error.value == null -> HudLoading("加载中…", Modifier.fillMaxSize())
                records.isEmpty() -> HudEmptyState(
                    if (error.value != null) "加载失败" else "暂无定位记录",
                    error.value ?: "发起定位后，这里会显示对方的授权状态",
                    authzRequestTypeIcon(type),
                    Modifier.padding(top = 48.dp),
                )
                else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(shown, key = { it.requestId }) { r -> LocationHistoryCard(r, nowMs.value, vip, onOpenVip) }
                }
            }
        }
    }
}

@Composable
private fun LocationHistoryCard(r: AuthzRequestItemDto, now: Long, vip: Boolean, onOpenVip: () -> Unit) {
    val state = resolveAuthzState(r.state, r.authEndTime, now)
    val color = when (state) {
        AuthzVisualState.AUTHORIZED -> SuchaGreenDeep
        AuthzVisualState.PENDING -> SuchaOrange
        AuthzVisualState.REFUSED -> SuchaRed
        else -> SuchaGrayText
    }
    val lat = r.latitude.toDoubleOrNull()
    val lon = r.longitude.toDoubleOrNull()
    HudCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(maskAuthzAccount(r.mobile.ifBlank { r.wechat.ifBlank { r.qq } }), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                if (r.gsd.isNotBlank()) Text(r.gsd, color = SuchaGrayText, fontSize = 11.sp)
            }
            HudStatePill(state.label, color, mono = false, pulse = state == AuthzVisualState.PENDING)
        }
        Spacer(Modifier.height(8.dp))
        val fields = buildList {
            add(ResultField("请求时间", formatAuthzTime(r.createTime)))
            if (state == AuthzVisualState.AUTHORIZED) {
                add(ResultField("授权剩余", authzRemainingText(r.authEndTime, now), SuchaGreenDeep))
                if (vip && lat != null && lon != null) add(ResultField("对方位置", "${formatCoord(lat)}, ${formatCoord(lon)}", SuchaCyan))
            }
        }
        HudFieldTable(fields)
        if (state == AuthzVisualState.AUTHORIZED && !vip) {
            Spacer(Modifier.height(8.dp))
            Text("开通会员查看对方位置 ›", Modifier.clickable(onClick = onOpenVip), color = SuchaGold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** 读取定位记录；并发时只跑一次。轮询中的失败只写 pollingError，不清空已有列表。 */
internal suspend fun loadHistory(
    loadMutex: Mutex,
    refreshing: MutableState<Boolean>,
    type: Int,
    list: MutableState<List<AuthzRequestItemDto>>,
    error: MutableState<String?>,
    pollingError: MutableState<String?>,
    nowMs: MutableState<Long>,
    lastUpdatedAt: MutableState<Long?>,
    onRequireLogin: () -> Unit,
) {
    if (loadMutex.isLocked) return
    loadMutex.withLock {
        refreshing.value = true
        runCatching { Api.service.requestList(RequestListBody(type)).unwrap().orEmpty() }
            .onSuccess {
                list.value = it
                error.value = null
                pollingError.value = null
                lastUpdatedAt.value = System.currentTimeMillis()
            }
            .onFailure { e ->
                if (e is ApiException && e.code == 401) onRequireLogin()
                else if (lastUpdatedAt.value == null) error.value = e.message ?: "加载失败，请稍后重试"
                else pollingError.value = "刷新失败：${e.message ?: "网络异常"}"
            }
        nowMs.value = System.currentTimeMillis()
        refreshing.value = false
    }
}
