package com.caldavia.sucha.ui.query

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.launch

private const val SOS_HISTORY_PAGE_SIZE = 10

// 大陆手机号：1 开头、第二位 3-9、共 11 位。
private val SOS_MOBILE_REGEX = Regex("^1[3-9]\\d{9}$")

@Composable
fun SosScreen(onBack: () -> Unit, onRequireLogin: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sp = remember { context.getSharedPreferences("sucha_sos", Context.MODE_PRIVATE) }
    // Prefilled from the number saved under "last_mobile" in the "sucha_sos" preferences, which
    // are also passed to the send and action card.
    val mobile = remember { mutableStateOf(sp.getString("last_mobile", "").orEmpty()) }
    val fix = remember { mutableStateOf<LocationFix?>(null) }
    val address = remember { mutableStateOf("") }
    val locating = remember { mutableStateOf(false) }
    val sending = remember { mutableStateOf(false) }
    val sent = remember { mutableStateOf(false) }
    // 请求定位权限期间挂起的发送，授权结果返回后继续。
    val pendingSend = remember { mutableStateOf(false) }
    val history = remember { mutableStateOf(listOf<SosRecord>()) }
    val historyLoading = remember { mutableStateOf(false) }
    val historyLoadMoreFailed = remember { mutableStateOf(false) }
    val historyHasMore = remember { mutableStateOf(true) }
    val historyUnavailable = remember { mutableStateOf(false) }
    val historyPage = remember { mutableIntStateOf(0) }
    // 初始为 false，首次加载完成前显示加载中，避免过早显示"尚无上报记录"。
    val historyInitialLoaded = remember { mutableStateOf(false) }
    // 无位置时发送前的二次确认。
    val showLocationConfirm = remember { mutableStateOf(false) }

    // The permission result map is ignored; permission is rechecked through Locator instead, so a
    // partial grant is handled the same way as a full one.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { _ ->
        scope.launch {
            if (Locator.hasPermission(context)) refreshLocation(context, locating, fix, address)
            if (pendingSend.value) {
                pendingSend.value = false
                // The fix can still be null here, because permission was denied or locating
                // failed. In that case the user must confirm before an SOS goes out without a
                // location.
                if (fix.value == null) {
                    showLocationConfirm.value = true
                } else {
                    sendSos(sending, mobile, sp, context, onRequireLogin, sent, historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, historyInitialLoaded)
                }
            }
        }
    }

    // 打开页面：未登录则转去登录；已授定位权限时先取位置，再加载首页历史。
    LaunchedEffect(Unit) {
        if (!Session.isLoggedIn) {
            // Marks history as loaded so the list leaves the loading state and shows the empty
            // state, instead of loading forever while logged out.
            historyInitialLoaded.value = true
            onRequireLogin()
        } else {
            // Runs in sequence inside one coroutine, so the first history page is requested only
            // after refreshLocation returns.
            if (Locator.hasPermission(context)) refreshLocation(context, locating, fix, address)
            loadHistory(historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, onRequireLogin, historyInitialLoaded, 1, true)
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TechBackground()
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // 副标题随 SOS 状态变化：发送中 > 已发送 > 获取定位中 > 默认。
            val subText = when {
                sending.value -> "求救发送中…"
                sent.value -> "求救已发送 · 等待联系人响应"
                locating.value -> "正在获取当前位置…"
                else -> "紧急求助 · 一键通知联系人"
            }
            HudQueryHeader(title = "SOS 求救", subtitle = "EMERGENCY SOS", detail = subText, onBack = onBack)
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = 14.dp, bottom = 30.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                item(key = "sos-location") {
                    SosLocationCard(fix, address, locating, context) { scope.launch { refreshLocation(context, locating, fix, address) } }
                }
                item(key = "sos-contact") { SosContactCard(mobile) }
                item(key = "sos-action") {
                    // The first callback clears the sent state. The second runs the send flow,
                    // which goes through permission, then location confirmation, then sending.
                    SosActionCard(fix, address, sending, sent, mobile.value, sp, { sent.value = false }, {
                        // 无定位权限先申请，授权后继续；无位置先二次确认；有位置直接发送。
                        if (!Locator.hasPermission(context)) {
                            // Set before launching the request so the permission callback knows it
                            // must resume the send. Otherwise, granting permission would only
                            // refresh the location.
                            pendingSend.value = true
                            launcher.launch(Locator.permissions())
                        } else if (fix.value == null) {
                            showLocationConfirm.value = true
                        } else {
                            scope.launch {
                                sendSos(sending, mobile, sp, context, onRequireLogin, sent, historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, historyInitialLoaded)
                            }
                        }
                    })
                }
                // 发送成功提示。
                if (sent.value) {
                    item(key = "sos-sent") { SosSentNotice() }
                }
                item(key = "sos-history-title") {
                    // Refresh is offered only once at least one record exists.
                    SosHistoryTitle(refreshEnabled = history.value.isNotEmpty())
                }
                // Loading shows only while the list is empty and either the first load has not
                // finished or a load is running. Once rows exist, later loads report through the
                // footer instead.
                if (history.value.isEmpty() && (!historyInitialLoaded.value || historyLoading.value)) {
                    item(key = "sos-history-loading") { SosHistoryLoading() }
                } else if (history.value.isEmpty()) {
                    item(key = "sos-history-empty") { SosHistoryEmpty(historyUnavailable.value) }
                } else {
                    // dedupeKey serves as the lazy-list key and must be unique across all pages. A
                    // duplicate key makes LazyColumn throw.
                    items(items = history.value, key = { it.dedupeKey }) { record -> SosHistoryItem(record, context, mobile.value) }
                    // Requests the page after the last one recorded, for example page 3 once
                    // historyPage is 2.
                    item(key = "sos-history-footer") { SosHistoryFooter(historyLoading.value, historyHasMore.value, historyLoadMoreFailed.value, historyUnavailable.value, { scope.launch { loadHistory(historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, onRequireLogin, historyInitialLoaded, historyPage.intValue + 1, false) } }) }
                }
            }
        }
    }

    // 无位置二次确认：取消仅关闭；确认后关闭并发送 SOS。
    if (showLocationConfirm.value) {
        SuchaDialog(
            onDismiss = { showLocationConfirm.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showLocationConfirm.value = false
                    scope.launch {
                        sendSos(sending, mobile, sp, context, onRequireLogin, sent, historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, historyInitialLoaded)
                    }
                }) { Text("发送", color = Color(0xFFE51B24), fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            },
            dismissButton = {
                TextButton(onClick = { showLocationConfirm.value = false }) {
                    Text("取消", color = SuchaText, fontSize = 15.sp)
                }
            },
            title = { Text("提示", color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold) },
            text = { Text("发送位置为空，是否继续？", color = SuchaSubText, fontSize = 14.sp, lineHeight = 20.sp) },
            containerColor = Color.White,
            titleContentColor = SuchaText,
            textContentColor = SuchaSubText
        )
    }
}
