package com.caldavia.sucha.ui.authz

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.ui.common.EmptyHint
import com.caldavia.sucha.ui.common.IconBadge
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.launch

/**
 * 授权管理（发给我的定位请求）：待授权 / 已授权 / 全部；同意时选 1/7/30 天并附本机位置，可拒绝、解除、删除。
 */
@Composable
fun AuthzListScreen(
    onTopBarBack: () -> Unit,
    onLoginRequired: () -> Unit,
    initialTabIndex: Int = 0,
    onHistoryClick: (Int) -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val tab = remember { mutableIntStateOf(initialTabIndex) }
    val entries = remember { mutableStateOf<List<AuthzEntry>?>(null) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val refreshing = remember { mutableStateOf(false) }
    val nowMs = remember { mutableStateOf(System.currentTimeMillis()) }
    val granting = remember { mutableStateOf(false) }
    val actionBusy = remember { mutableStateOf(false) }
    val grantTarget = remember { mutableStateOf<AuthzEntry?>(null) }
    val selectedDays = remember { mutableIntStateOf(1) }
    val grantError = remember { mutableStateOf<String?>(null) }
    val confirmTarget = remember { mutableStateOf<AuthzEntry?>(null) }
    val reload = remember { mutableLongStateOf(0L) }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.none { it }) grantError.value = "需要定位权限才能向对方共享位置"
    }

    LaunchedEffect(tab.intValue, reload.longValue) {
        refreshing.value = true
        runCatching { AuthzRepository.loadMyAuth(tab.intValue) }
            .onSuccess { entries.value = it.entries; loadError.value = null }
            .onFailure { e ->
                if (e is ApiException && e.code == 401) onLoginRequired() else loadError.value = e.message ?: "加载失败"
            }
        nowMs.value = System.currentTimeMillis()
        refreshing.value = false
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar(title = "授权管理", onBack = onTopBarBack) {
                Text(
                    "我的请求",
                    modifier = Modifier.clickable { onHistoryClick(1) }.padding(horizontal = 12.dp),
                    color = SuchaCyanDeep,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                AuthzTabStrip(tab.intValue, { tab.intValue = it }, Modifier.weight(1f))
                Spacer(Modifier.width(8.dp))
                AuthzRefreshChip(refreshing.value, { reload.longValue++ })
            }
            val list = entries.value
            when {
                list == null && loadError.value != null -> EmptyHint(loadError.value!!, SuchaRed, Modifier.padding(24.dp))
                list == null -> EmptyHint("加载中…", modifier = Modifier.padding(24.dp))
                list.isEmpty() -> EmptyHint("暂无${authzTabs.first { it.type == tab.intValue }.label}的请求", modifier = Modifier.padding(24.dp))
                else -> {
                    val content = AuthzEntryItemContent(list, nowMs, granting, actionBusy, grantTarget, selectedDays, grantError, confirmTarget)
                    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(list.size, key = { list[it].id }) { index -> content(this, index) }
                        item { AuthzLegalNote("仅向您明确同意的亲友共享位置；授权到期自动失效，可随时解除。") }
                    }
                }
            }
        }
    }

    grantTarget.value?.let { entry ->
        AuthzTimePickerDialog(
            entry = entry,
            selectedDays = selectedDays.intValue,
            onSelectDays = { selectedDays.intValue = it },
            onConfirm = {
                if (entry.needsLocation && !Locator.hasPermission(context)) {
                    permissionLauncher.launch(Locator.permissions())
                    return@AuthzTimePickerDialog
                }
                scope.launch {
                    granting.value = true
                    grantError.value = null
                    grantEntry(context, entry, selectedDays.intValue)
                        .onSuccess {
                            grantTarget.value = null
                            context.toast("已授权 ${selectedDays.intValue} 天")
                            reload.longValue++
                        }
                        .onFailure { e ->
                            if (e is ApiException && e.code == 401) onLoginRequired()
                            grantError.value = e.message ?: "授权失败，请重试"
                        }
                    granting.value = false
                }
            },
            onDismiss = { grantTarget.value = null },
            busy = granting.value,
            errorText = grantError.value,
        )
    }

    confirmTarget.value?.let { entry ->
        val kind = if (entry.visualState(nowMs.value) == AuthzVisualState.PENDING) AuthzConfirmKind.REFUSE else AuthzConfirmKind.CANCEL
        AuthzConfirmDialog(kind, entry, actionBusy, onDismiss = { confirmTarget.value = null }) {
            scope.launch {
                actionBusy.value = true
                runCatching {
                    if (kind == AuthzConfirmKind.REFUSE) AuthzRepository.refuse(entry.id) else AuthzRepository.cancel(entry.id)
                }.onSuccess {
                    context.toast(if (kind == AuthzConfirmKind.REFUSE) "已拒绝该定位请求" else "已解除授权")
                    reload.longValue++
                }.onFailure { e ->
                    if (e is ApiException && e.code == 401) onLoginRequired() else context.toast(e.message ?: "操作失败，请重试")
                }
                actionBusy.value = false
                confirmTarget.value = null
            }
        }
    }
}

/** 取本机位置（手机定位 / 实时跟踪需要）后授权。 */
private suspend fun grantEntry(context: Context, entry: AuthzEntry, days: Int): Result<Unit> = runCatching {
    val fix = if (entry.needsLocation) {
        Locator.currentFix(context) ?: throw IllegalStateException(Locator.locateHint(context) ?: "未获取到位置，请稍后重试")
    } else null
    // Shared positions are GCJ-02, as the map and requestInfo read them.
    val gcj = fix?.let { CoordTransform.wgs84ToGcj02(it.latitude, it.longitude) }
    AuthzRepository.grant(entry, days, gcj?.first, gcj?.second)
}

@Composable
private fun AuthzConfirmDialog(kind: AuthzConfirmKind, entry: AuthzEntry, busy: MutableState<Boolean>, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    SuchaDialog(
        onDismiss = { if (!busy.value) onDismiss() },
        title = { Text(if (kind == AuthzConfirmKind.REFUSE) "拒绝定位请求" else "解除授权") },
        confirmButton = {
            Box(Modifier.fillMaxSize().clickable(enabled = !busy.value, onClick = onConfirm), contentAlignment = Alignment.Center) {
                Text(if (busy.value) "处理中…" else "确定", color = SuchaRed, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            }
        },
        dismissButton = {
            Box(Modifier.fillMaxSize().clickable(enabled = !busy.value, onClick = onDismiss), contentAlignment = Alignment.Center) {
                Text("取消", color = SuchaGrayText, fontSize = 13.sp)
            }
        },
    ) {
        Text(
            if (kind == AuthzConfirmKind.REFUSE) "拒绝后 ${entry.accountMasked} 无法获取您的位置。"
            else "解除后 ${entry.accountMasked} 将不能再查看您的位置。",
        )
    }
}

/** 一条发给我的定位请求：账号、类型、状态与时间，以及按状态给出的操作。 */
@Composable
fun AuthzEntryCard(
    entry: AuthzEntry,
    nowMs: Long,
    actionBusy: Boolean,
    onGrant: () -> Unit,
    onRevoke: () -> Unit,
    onDelete: () -> Unit,
) {
    val state = entry.visualState(nowMs)
    SuchaCard(padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconBadge(entry.typeIcon, size = 40.dp, iconSize = 21.dp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(entry.accountMasked, color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(entry.actionText, color = SuchaGrayText, fontSize = 11.sp)
            }
            AuthzStateTag(state)
        }
        Spacer(Modifier.height(8.dp))
        AuthzInfoRow("请求类型", entry.typeLabel)
        AuthzInfoRow("请求时间", formatAuthzTime(entry.createTime))
        if (state == AuthzVisualState.AUTHORIZED || state == AuthzVisualState.EXPIRED) {
            AuthzInfoRow("授权至", formatAuthzTime(entry.authEndTime))
            AuthzInfoRow("剩余时间", entry.remainingText(nowMs), bold = true)
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            when (state) {
                AuthzVisualState.PENDING -> {
                    AuthzActionButton("同意授权", SuchaCyanDeep, actionBusy, onGrant)
                    AuthzActionButton("拒绝", SuchaRed, actionBusy, onDelete)
                }
                AuthzVisualState.AUTHORIZED -> AuthzActionButton("解除授权", SuchaRed, actionBusy, onRevoke)
                else -> AuthzActionButton("删除", SuchaGrayText, actionBusy, onDelete)
            }
        }
    }
}

@Composable
private fun AuthzActionButton(text: String, color: Color, busy: Boolean, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.1f))
            .clickable(enabled = !busy, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = color,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
