/*
 * Builds the SOS screen, which takes an emergency contact number and the device location and sends
 * a distress call through the backend or as a direct text message, then lists past SOS records
 * page by page. All state lives in remembered MutableState holders inside SosScreen and is passed
 * by reference to suspend helpers: refreshLocation fills fix and address, sendSos and doSend post
 * the SOS, and loadHistory fetches and merges history pages. A send first checks the number, then
 * the location permission, then whether a fix exists, and asks for confirmation before sending
 * without a position. After a successful send, doSend waits for any running history load to
 * finish, then reloads the first page so the new record appears.
 */
package com.caldavia.sucha.ui.query

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.loc.AddressResolver
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.loc.FixTrust
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.core.share.LocateShare
import com.caldavia.sucha.ui.common.MockLocationWarning
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.GlassInner
import com.caldavia.sucha.ui.theme.PillShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import retrofit2.HttpException

/**
 * Page size the server is assumed to use: a page returning fewer rows than this ends the history,
 * so 10 rows means more may follow and 7 rows stops paging.
 */
private const val SOS_HISTORY_PAGE_SIZE = 10

// 大陆手机号：1 开头、第二位 3-9、共 11 位。
private val SOS_MOBILE_REGEX = Regex("^1[3-9]\\d{9}$")

/**
 * Hosts all screen state and wires the cards, the permission launcher and the no-location dialog
 * to the suspend helpers in this file.
 */
@Composable
fun SosScreen(onBack: () -> Unit, onRequireLogin: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Private preferences that remember the contact number under "last_mobile", the same key that
    // doSend and sendSmsSos write after a valid number is used.
    val sp = remember { context.getSharedPreferences("sucha_sos", Context.MODE_PRIVATE) }
    val mobile = remember { mutableStateOf(sp.getString("last_mobile", "").orEmpty()) }
    val fix = remember { mutableStateOf<LocationFix?>(null) }
    val address = remember { mutableStateOf("") }
    val locating = remember { mutableStateOf(false) }
    val sending = remember { mutableStateOf(false) }
    val sent = remember { mutableStateOf(false) }
    // 请求定位权限期间挂起的发送，授权结果返回后继续。
    val pendingSend = remember { mutableStateOf(false) }
    // History state read together by the list: rows, an in-flight flag, a retryable load-more
    // failure, whether another page may exist, a 404 "unavailable" flag, and the last page number
    // loaded.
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

    // The grant map is ignored; the permission is checked again here, so a denial simply skips
    // locating and still resumes any pending send.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { _ ->
        scope.launch {
            if (Locator.hasPermission(context)) refreshLocation(context, locating, fix, address)
            if (pendingSend.value) {
                pendingSend.value = false
                // A resumed send with no fix yet opens the confirmation dialog directly, rather
                // than letting sendSos try another fix first.
                if (fix.value == null) {
                    showLocationConfirm.value = true
                } else {
                    sendSos(context, sending, mobile, fix, address, showLocationConfirm, sp, onRequireLogin, sent, historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, historyInitialLoaded)
                }
            }
        }
    }

    // 打开页面：未登录则转去登录；已授定位权限时先取位置，再加载首页历史。
    LaunchedEffect(Unit) {
        // Marking the first load as done before redirecting keeps the history section from staying
        // in its loading state for a user who is not logged in.
        if (!Session.isLoggedIn) {
            historyInitialLoaded.value = true
            onRequireLogin()
        } else {
            // The fix is awaited before history loading starts, so the first page only begins once
            // locating has finished or failed.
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
            HudQueryHeader(title = "SOS 求救", english = "EMERGENCY SOS", subtitle = subText, onBack = onBack)
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = 14.dp, bottom = 30.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                item(key = "sos-location") {
                    SosLocationCard(fix.value, address.value, locating.value) { scope.launch { refreshLocation(context, locating, fix, address) } }
                }
                // Keeps digits only and caps them at 11; input starting with "+" keeps the last 11
                // so a country code drops off, e.g. "+86 138 0013 8000" gives digits
                // "8613800138000" and then "13800138000", while plain input keeps the first 11.
                item(key = "sos-contact") { SosContactCard(mobile.value) { mobile.value = it.filter { c -> c.isDigit() }.let { d -> if (it.trimStart().startsWith("+")) d.takeLast(11) else d.take(11) } } }
                item(key = "sos-action") {
                    SosActionCard(fix, address, sending, sent, mobile.value, sp, { sent.value = false }, {
                        // 无定位权限先申请，授权后继续；无位置先二次确认；有位置直接发送。
                        if (!Locator.hasPermission(context)) {
                            pendingSend.value = true
                            launcher.launch(Locator.permissions())
                        } else if (fix.value == null) {
                            showLocationConfirm.value = true
                        } else {
                            scope.launch {
                                sendSos(context, sending, mobile, fix, address, showLocationConfirm, sp, onRequireLogin, sent, historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, historyInitialLoaded)
                            }
                        }
                    })
                }
                // 发送成功提示。
                if (sent.value) {
                    item(key = "sos-sent") { SosSentNotice() }
                }
                item(key = "sos-history-title") {
                    SosHistoryTitle(refreshEnabled = history.value.isNotEmpty())
                }
                // While the list is empty, the loading item is shown until the first load
                // completes or while a load is running, so the empty message never flashes before
                // data arrives.
                if (history.value.isEmpty() && (!historyInitialLoaded.value || historyLoading.value)) {
                    item(key = "sos-history-loading") { SosHistoryLoading() }
                } else if (history.value.isEmpty() && !historyLoadMoreFailed.value) {
                    item(key = "sos-history-empty") { SosHistoryEmpty(historyUnavailable.value) }
                } else {
                    items(items = history.value, key = { it.dedupeKey }) { record -> SosHistoryItem(record, context, mobile) }
                    // The footer asks for the page after the last one loaded, appending instead of
                    // replacing.
                    item(key = "sos-history-footer") { SosHistoryFooter(historyLoading.value, historyHasMore.value, historyLoadMoreFailed.value, historyUnavailable.value, { scope.launch { loadHistory(historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, onRequireLogin, historyInitialLoaded, historyPage.intValue + 1, false) } }) }
                }
            }
        }
    }

    // 无位置二次确认：取消仅关闭；确认后关闭并发送 SOS。
    if (showLocationConfirm.value) {
        // Every path that opens this dialog has already checked the number, so confirming posts
        // directly with zero coordinates and does not check again.
        SuchaDialog(
            onDismiss = { showLocationConfirm.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showLocationConfirm.value = false
                    scope.launch {
                        doSend(sending, mobile, sp, context, onRequireLogin, sent, historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, historyInitialLoaded, 0.0, 0.0)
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

// 紧急联系人手机号的持久化键；大陆手机号格式
private const val KEY_MOBILE = "last_mobile"

/** 直发 SOS 短信：校验并保存手机号，尚无定位时补一次定位与地址反查；发送失败则把短信内容复制到剪贴板。 */
fun sendSmsSos(
    context: Context, prefs: SharedPreferences, scope: CoroutineScope,
    mobileText: MutableState<String>, resolvedFix: MutableState<LocationFix?>,
    resolvedAddress: MutableState<String>,
) {
    // Runs synchronously before any coroutine starts, so an invalid number only produces a toast
    // and nothing is stored or sent.
    if (!SOS_MOBILE_REGEX.matches(mobileText.value)) {
        context.toast(if (mobileText.value.isBlank()) "请输入紧急联系人手机号" else "请输入正确的手机号码")
        return
    }
    prefs.edit().putString(KEY_MOBILE, mobileText.value).apply()
    scope.launch {
        var fix = resolvedFix.value
        // A single fix attempt runs only when none exists and the permission is held; a failure
        // leaves the text without coordinates and without a map link.
        if (fix == null && Locator.hasPermission(context)) {
            fix = runCatching { Locator.currentFix(context) }.getOrNull()
            fix?.let { resolvedFix.value = it; resolvedAddress.value = runCatching { AddressResolver.resolve(context, it) }.getOrNull().orEmpty() }
        }
        val loc = fix?.location
        // The text message carries GCJ-02 coordinates; the pair is read as latitude first and
        // longitude second.
        val gcj = loc?.let { CoordTransform.wgs84ToGcj02(it.latitude, it.longitude) }
        val content = smsSosText(resolvedAddress, gcj?.first, gcj?.second)
        val result = LocateShare.sendSms(context, mobileText.value, content)
        context.toast(result.message)
        // When the platform send reports failure, the same text goes to the clipboard so the user
        // can paste it into a messaging app by hand; a clipboard failure is swallowed.
        if (!result.ok) {
            runCatching {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("SOS 求救", content))
            }
            context.toast("短信内容已复制，请粘贴发送")
        }
    }
}

/** 发送 SOS：校验手机号，尚无定位时补一次定位与地址；仍无定位则弹无定位对话框，否则交由 doSend 发送。 */
suspend fun sendSos(
    context: Context,
    sending: MutableState<Boolean>,
    mobile: MutableState<String>,
    fix: MutableState<LocationFix?>,
    address: MutableState<String>,
    showNoLocationConfirm: MutableState<Boolean>,
    sosPrefs: SharedPreferences,
    onRequireLogin: () -> Unit,
    sent: MutableState<Boolean>,
    historyLoading: MutableState<Boolean>,
    historyHasMore: MutableState<Boolean>,
    historyLoadMoreFailed: MutableState<Boolean>,
    history: MutableState<List<SosRecord>>,
    historyPage: MutableIntState,
    historyUnavailable: MutableState<Boolean>,
    historyLoaded: MutableState<Boolean>,
) {
    // A send already in flight makes a repeated tap a no-op; doSend guards the same flag again.
    if (sending.value) return
    if (!SOS_MOBILE_REGEX.matches(mobile.value)) {
        context.toast(if (mobile.value.isBlank()) "请输入紧急联系人手机号" else "请输入正确的手机号码")
        return
    }
    var located = fix.value
    if (located == null && Locator.hasPermission(context)) {
        // 尚无定位时补一次定位；仍无定位则弹无定位对话框
        located = runCatching { Locator.currentFix(context) }.getOrNull()
        located?.let {
            fix.value = it
            address.value = runCatching { AddressResolver.resolve(context, it) }.getOrNull().orEmpty()
        }
    }
    // With no location even after the extra attempt, this opens the confirmation dialog and
    // returns from sendSos without sending.
    val loc = located?.location ?: run { showNoLocationConfirm.value = true; return }
    // Raw WGS-84 latitude and longitude are passed here; doSend converts them to GCJ-02 before
    // posting.
    doSend(sending, mobile, sosPrefs, context, onRequireLogin, sent,
        historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, historyLoaded,
        loc.latitude, loc.longitude)
}

// The location card on the SOS screen, which shows the current fix, its coordinates,
// accuracy, source, address and a refresh action.

@Composable
private fun SosLocationCard(
    fix: LocationFix?,
    address: String,
    locating: Boolean,
    onRefresh: () -> Unit,
) {
    // Display coordinates are converted from the fix's WGS-84 values; the pair's second element is
    // shown as longitude and its first as latitude.
    val gcj = fix?.let { CoordTransform.wgs84ToGcj02(it.latitude, it.longitude) }
    HudCard(
        accent = SuchaCyan,
        label = "GPS.01  CURRENT POSITION",
        padding = 16.dp,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            HudIconCore(
                asset = "static/tech/round/home/dingweixiangji.png",
                size = 46.dp,
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    text = "当前定位",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = SuchaText,
                    lineHeight = 22.5.sp,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = when {
                        locating -> "正在获取当前位置…"
                        fix != null -> "已获取当前位置，将随求救一起发送"
                        else -> "暂未获取到定位，请点击重新定位"
                    },
                    fontSize = 12.sp,
                    color = SuchaSubText,
                    lineHeight = 17.sp,
                )
            }
            // The pill stays orange while locating, even if an older fix is still on screen.
            HudStatePill(
                text = if (locating) "定位中" else if (fix != null) "已定位" else "未定位",
                color = if (fix != null && !locating) SuchaGreen else SuchaOrange,
            )
        }
        Spacer(Modifier.height(12.dp))
        HudFieldTable(
            fields = listOf(
                ResultField("经度 GCJ-02", formatCoord(gcj?.second)),
                ResultField("纬度 GCJ-02", formatCoord(gcj?.first)),
                ResultField(
                    "定位精度",
                    fix?.accuracyText ?: if (locating) "获取中…" else "--",
                    valueColor = if (fix != null && fix.trust != FixTrust.HIGH) SuchaOrange else null,
                ),
                ResultField(
                    "定位来源",
                    fix?.let { "${it.sourceLabel} · ${it.ageText}" } ?: "--",
                    valueColor = if (fix?.isCached == true) SuchaOrange else null,
                ),
                ResultField(
                    "详细地址",
                    address.ifBlank { if (locating) "地址解析中…" else "暂无地址信息" },
                ),
            ),
            accent = SuchaCyan,
        )
        // 模拟位置优先提示，其次提示缓存位置
        if (fix != null && fix.isMock) {
            Spacer(Modifier.height(8.dp))
            MockLocationWarning(message = "疑似模拟位置 · 该坐标可能不可信")
        } else if (fix != null && fix.isCached) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = "当前为缓存位置（${fix.ageText}），建议点击「重新定位」获取最新坐标",
                fontSize = 12.5.sp,
                color = SuchaOrange,
                lineHeight = 17.5.sp,
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !locating, onClick = { onRefresh() }),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "重新定位",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = SuchaCyan,
                lineHeight = 19.5.sp,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = if (locating) "定位中…" else "点击刷新当前位置",
                fontSize = 12.sp,
                color = SuchaGrayText,
                lineHeight = 17.sp,
            )
        }
    }
}

/**
 * Shows the contact number input with a phone keyboard; digit filtering and the 11-digit cap
 * happen in the onMobileChange passed by SosScreen.
 */
@Composable
private fun SosContactCard(mobile: String, onMobileChange: (String) -> Unit) {
    /** SOS.01 · 紧急联系人卡 - HUD 卡片 */
    HudCard(
        label = "SOS.01  EMERGENCY CONTACT",
        accent = SuchaOrange,
        padding = 18.dp,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            HudIconCore("static/tech/round/home/sosqiujiu.png", size = 52.dp, iconSize = 26.dp, color = SuchaOrange)
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("紧急联系人", color = SuchaText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text("求救信息将发送至该手机号", color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp)
            }
        }
        Spacer(Modifier.height(16.dp))
        HudInputPill(
            mobile, onMobileChange, "请输入紧急联系人手机号",
            keyboard = KeyboardType.Phone,
        )
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            HudPulseDot(color = SuchaOrange, dotSize = 5.dp)
            Spacer(Modifier.width(6.dp))
            Text("请确认号码准确，求救发出后无法撤回", color = SuchaGrayText, fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}

/**
 * Red pill button whose shadow pulses while active; the fill turns pale and taps are ignored while
 * inactive or busy.
 */
@Composable
private fun SosActionButton(
    label: String,
    active: Boolean,
    busy: Boolean,
    onClick: () -> Unit
) {
    val transition = rememberInfiniteTransition(label = "sosButtonPulse")
    // Alpha swings from 0.4 to 1 and back every 1100 ms, so the shadow alpha (pulse times 0.30)
    // moves between 0.12 and 0.30.
    val pulse by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1100, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "sosButtonPulseAlpha"
    )
    // SosActionCard passes active as !sending and busy as sending, so during a send the button is
    // both inactive and not clickable.
    val clickable = active && !busy
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .then(
                if (active) Modifier.shadow(
                    elevation = 22.dp,
                    shape = PillShape,
                    ambientColor = Color(0xFFDC2626).copy(alpha = pulse * 0.30f),
                    spotColor = Color(0xFFDC2626).copy(alpha = pulse * 0.30f)
                ) else Modifier
            )
            .clip(PillShape)
            .background(
                if (active) Brush.horizontalGradient(listOf(Color(0xFFDC2626), Color(0xFFB91C1C)))
                else Brush.horizontalGradient(listOf(Color(0xFFFDECEC), Color(0xFFFDECEC)))
            )
            .border(1.dp, Color(0x66FFFFFF), PillShape)
            .clickable(enabled = clickable) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = if (active) 0.92f else 0.35f))
            )
            Spacer(Modifier.width(10.dp))
            Text(
                label,
                color = if (active) Color.White else SuchaGrayText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.5.sp
            )
        }
    }
}

/**
 * Green confirmation card that SosScreen adds only while the sent flag is true.
 */
@Composable
private fun SosSentNotice() {
    HudCard(accent = SuchaGreen, elevation = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.CheckCircle, null, tint = SuchaGreen, modifier = Modifier.size(26.dp))
            Spacer(Modifier.width(12.dp))
            Text("求救已發送", color = SuchaGreen, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
        }
    }
}

// Part of the SosScreen file's private helpers and screen pieces. This part
// holds the history card and the footer text, plus the colour parser they use.
// Listed members used here, declared in other parts:
//   private fun maskMobile(mobile: String): String

/** 近期发送记录卡：图标 + 时间/号码 + 状态胶囊；锚色为该条状态色。 */
@Composable
private fun SosHistoryCard(record: SosRecord, onAgain: () -> Unit) {
    // Each record's server-supplied colour drives both the card accent and the state pill.
    val accent = parseSosColor(record.colorHex)
    val buttonShape = cutCornerShape(8.dp, 6.dp)
    HudCard(
        accent = accent,
    ) {
        // —— 状态头行：图标 + 时间/号码 + 状态胶囊 ——
        Row(verticalAlignment = Alignment.CenterVertically) {
            HudIconCore("static/tech/round/home/sosqiujiu.png", 38.dp, 19.dp, accent)
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = record.time.ifBlank { "时间未知" },
                    color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    lineHeight = 19.5.sp,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = "求救号码 ${maskMobile(record.mobile)}",
                    color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp,
                )
            }
            // A blank flag from the server is shown as "已发送".
            HudStatePill(record.flag.ifBlank { "已发送" }, accent, pulse = false)
        }

        Spacer(Modifier.height(10.dp))
        // —— 操作区：说明 + "再次求救"玻璃胶囊 ——
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "可一键填入号码再次求救", color = SuchaGrayText, fontSize = 12.sp, lineHeight = 17.sp,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = "再次求救",
                color = SuchaCyan,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 19.5.sp,
                modifier = Modifier
                    .clip(buttonShape)
                    .background(GlassInner)
                    .border(1.dp, SuchaCyan.copy(alpha = 0.3f), buttonShape)
                    .clickable { onAgain() }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }
    }
}

/** 底部说明文字。 */
@Composable
private fun SosFooterText(s: String) {
    Text(
        text = s,
        color = SuchaGrayText,
        fontSize = 12.sp,
        lineHeight = 17.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
    )
}

/** 解析 "#RRGGBB" / "RRGGBB"；为空或解析失败时回退为 SuchaOrange。 */
private fun parseSosColor(hex: String): Color {
    // A blank string returns the fallback without calling parseColor.
    if (hex.isBlank()) return SuchaOrange
    return runCatching {
        // A missing "#" is added, so "FF8800" is parsed as "#FF8800". Input that parseColor
        // rejects throws, and runCatching turns that into the SuchaOrange fallback instead of a
        // crash.
        Color(android.graphics.Color.parseColor(if (hex.startsWith("#")) hex else "#$hex"))
    }.getOrDefault(SuchaOrange)
}

// Helpers of the SOS screen: mask a phone number, write values into screen state,
// read a float from state, and forward the screen state into the on-ready action.

private fun maskMobile(mobile: String): String {
    val digits = mobile.filter { it.isDigit() }
    if (digits.length < 7) return mobile.ifBlank { "—" }
    return digits.take(3) + "****" + digits.takeLast(4)
}

/**
 * Each setter below writes one value into a Compose state holder, so the write triggers
 * recomposition of its readers.
 */
private fun setSosScreenText(state: androidx.compose.runtime.MutableState<String>, value: String) {
    state.value = value
}

private fun setLocationFixState(
    state: androidx.compose.runtime.MutableState<LocationFix?>,
    value: LocationFix?,
) {
    state.value = value
}

private fun setSosScreenMessage(state: androidx.compose.runtime.MutableState<String?>, value: String?) {
    state.value = value
}

private fun setSosRecordsState(
    state: androidx.compose.runtime.MutableState<List<SosRecord>>,
    value: List<SosRecord>,
) {
    state.value = value
}

private fun setIndexState(state: androidx.compose.runtime.MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Reads the current value of an animated float state.
 */
private fun sosActionButtonAlpha(state: State<Float>): Float = state.value

/**
 * After the location and number, the state holders are handed on to loadHistory unchanged, so
 * callers must supply them in loadHistory's order: in-flight flag, has-more, load-more-failed,
 * rows, page, unavailable, then the first-load-done flag.
 */
suspend fun doSend(
    sending: MutableState<Boolean>,
    phone: MutableState<String>,
    prefs: SharedPreferences,
    context: Context,
    onUnauthorized: () -> Unit,
    done: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    empty: MutableState<Boolean>,
    records: MutableState<List<SosRecord>>,
    page: MutableIntState,
    hasMore: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    lat: Double,
    lng: Double
) {
    if (sending.value) return
    // The flag stays set through the history reload below, because that reload runs inside this
    // try, so the SOS button stays busy until the new record list arrives.
    sending.value = true

    // Whatever happens below, the sending flag is cleared again
    try {
        // 提交前转为 GCJ-02
        val (glat, glng) = CoordTransform.wgs84ToGcj02(lat, lng)

        val result = runCatching {
            Api.service.sos(
                buildJsonObject {
                    put("phone", phone.value)
                    // Fixed request fields; "type" is sent as 4 and the platform as "android".
                    put("type", 4)
                    put("latitude", glat)
                    put("longitude", glng)
                    put("platForm", "android")
                }
            )
        }

        result.onSuccess { data ->
            val okCode = data.code == 200 || data.code == 0
            if (okCode) {
                prefs.edit().putString("last_mobile", phone.value).apply()
                toast(context, "求救已发送")
                done.value = true
                // Reload page 1 as a refresh so the new record appears in the history. A load still
                // in flight may have been answered before this SOS was stored, so wait for it first.
                snapshotFlow { loading.value }.first { !it }
                loadHistory(
                    loading, refreshing, empty, records, page, hasMore,
                    onUnauthorized, loadingMore, 1, true
                )
            } else if (data.code == 401) {
                onUnauthorized()
            } else {
                toast(context, data.msg.ifBlank { "发送失败(${data.code})" })
            }
        }.onFailure { e ->
            if (isUnauthorized(e)) {
                onUnauthorized()
            } else {
                toast(context, friendlyHint(e, "网络异常，求救发送失败"))
            }
        }
    } finally {
        sending.value = false
    }
}

/**
 * 生成紧急求救短信正文。
 */
private fun smsSosText(location: MutableState<String>, lat: Double?, lng: Double?): String {
    // A blank resolved address is replaced by a note telling the contact to rely on the
    // coordinates.
    val addr = location.value.ifBlank { "定位中（请以坐标为准）" }

    // 坐标按传入值原样标注
    val latLngGcj = if (lat != null && lng != null)
        // Locale.US keeps the decimal point a dot regardless of device locale, and six decimals
        // give about 0.1 m of precision.
        String.format(Locale.US, "%.6f, %.6f", lat, lng) else "暂未获取"

    // 高德标注链接，position 为 经度,纬度
    val deepLink = if (lat != null && lng != null) {
        // The map link expects longitude first, e.g. lat 39.908823 and lng 116.397470 give
        // "position=116.397470,39.908823".
        val lngStr = String.format(Locale.US, "%.6f", lng)
        val latStr = String.format(Locale.US, "%.6f", lat)
        "https://uri.amap.com/marker?position=$lngStr,$latStr&name=我的位置"
    } else ""

    val sb = StringBuilder()
    sb.append("【速查定位 SOS 求救】我遇到紧急情况，请尽快联系我！\n")
    sb.append("位置：").append(addr).append("\n")
    sb.append("坐标：").append(latLngGcj)
    // Without coordinates the map line is left out entirely rather than sent empty.
    if (deepLink.isNotBlank()) {
        sb.append("\n地图：").append(deepLink)
    }
    // The timestamp reflects when the text is built, formatted with the device's default locale.
    sb.append(
        "\n时间：" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            .format(Date())
    )
    return sb.toString()
}

/** 取一次当前位置并反查地址。 */
internal suspend fun refreshLocation(
    context: Context,
    locating: MutableState<Boolean>,
    fix: MutableState<LocationFix?>,
    address: MutableState<String>,
) {
    // A refresh already running makes a second call a no-op, and the finally block always clears
    // the flag.
    if (locating.value) return
    locating.value = true
    try {
        val f = runCatching { Locator.currentFix(context) }.getOrNull()
        // A failed fix keeps any earlier fix and address on screen; the hint toast appears only
        // when there is no fix at all.
        if (f != null) {
            fix.value = f
            // The address is resolved again for every new fix and becomes empty when resolution
            // fails, so an old address never pairs with a new fix.
            address.value = runCatching { AddressResolver.resolve(context, f) }.getOrNull().orEmpty()
        } else if (fix.value == null) {
            Locator.locateHint(context)?.let { toast(context, it) }
        }
    } finally {
        locating.value = false
    }
}

/** 读取一页求救记录（每页 10 条）；isReplace 时替换列表，否则追加。 */
internal suspend fun loadHistory(
    loading: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    loadMoreFailed: MutableState<Boolean>,
    history: MutableState<List<SosRecord>>,
    pageState: MutableIntState,
    historyUnavailable: MutableState<Boolean>,
    onRequireLogin: () -> Unit,
    historyLoaded: MutableState<Boolean>,
    page: Int,
    isReplace: Boolean,
) {
    // Only one load runs at a time; the footer's automatic load-more and doSend's refresh both
    // depend on this guard.
    if (loading.value) return
    loading.value = true
    loadMoreFailed.value = false
    try {
        val rows = Api.service.sosHistory(buildJsonObject { put("page", page) }).unwrap().toSosRecords()
        // Appended pages are deduplicated by dedupeKey so that rows shifted by a new record do not
        // repeat, and the list keys stay unique.
        history.value = if (isReplace) rows else (history.value + rows).distinctBy { it.dedupeKey }
        pageState.intValue = page
        // Page-size check: 10 rows keeps paging on, fewer stops it.
        hasMore.value = rows.size >= SOS_HISTORY_PAGE_SIZE
        historyUnavailable.value = false
    } catch (e: Throwable) {
        // A 401 redirects to login, a 404 from either error type marks history as unavailable, and
        // any other error offers a retry; all of them stop further paging.
        when {
            isUnauthorized(e) -> onRequireLogin()
            (e as? ApiException)?.code == 404 || (e as? HttpException)?.code() == 404 -> historyUnavailable.value = true
            else -> loadMoreFailed.value = true
        }
        hasMore.value = false
    } finally {
        loading.value = false
        // Set even on failure, so the loading placeholder always gives way to either the list or
        // the empty state.
        historyLoaded.value = true
    }
}

/** Rows of we_chat/sos_history: an array, or an object holding rows/list/data. */
private fun JsonElement?.toSosRecords(): List<SosRecord> {
    // A bare array is used as-is; an object yields its first present key among "rows", "list" and
    // "data", and anything that is not an array gives an empty list.
    val rows = when (this) {
        is JsonArray -> this
        is JsonObject -> (this["rows"] ?: this["list"] ?: this["data"]) as? JsonArray ?: JsonArray(emptyList())
        else -> JsonArray(emptyList())
    }
    // Returns the first key whose value is a non-null, non-blank primitive, or an empty string, so
    // records fall back to alternate field names.
    fun JsonObject.text(vararg keys: String) = keys.firstNotNullOfOrNull { k ->
        (this[k] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content?.takeIf { it.isNotBlank() }
    }.orEmpty()
    // Array elements that are not objects are skipped rather than failing the whole page.
    return rows.mapNotNull { it as? JsonObject }.map { o ->
        SosRecord(
            time = o.text("createTime", "time"),
            mobile = o.text("mobile", "phone"),
            flag = o.text("flag", "state_msg"),
            colorHex = o.text("color", "msg_color"),
        )
    }
}

/**
 * Covers both error shapes the API layer can throw, a business ApiException and a retrofit
 * HttpException.
 */
internal fun isUnauthorized(e: Throwable): Boolean =
    (e as? ApiException)?.code == 401 || (e as? HttpException)?.code() == 401

/** 面向用户的错误提示：业务消息优先，网络错误给出 fallback。 */
internal fun friendlyHint(e: Throwable, fallback: String): String = when (e) {
    is ApiException -> e.message?.takeIf { it.isNotBlank() } ?: fallback
    is HttpException -> "服务异常(${e.code()})"
    else -> fallback
}

/** 一键求救卡：SOS 按钮（经服务端通知联系人）与短信直发。 */
@Composable
private fun SosActionCard(
    fix: MutableState<LocationFix?>,
    address: MutableState<String>,
    sending: MutableState<Boolean>,
    sent: MutableState<Boolean>,
    mobile: String,
    prefs: SharedPreferences,
    onReset: () -> Unit,
    onSos: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The state holder is overwritten with the current number on every recomposition, so
    // sendSmsSos always reads what the input shows.
    val smsMobile = remember { mutableStateOf(mobile) }
    smsMobile.value = mobile
    HudCard(accent = SuchaOrange, label = "SOS.ACTION") {
        SosActionButton(
            label = if (sending.value) "发送中…" else if (sent.value) "再次求救" else "SOS 一键求救",
            active = !sending.value,
            busy = sending.value,
            onClick = { if (!SOS_MOBILE_REGEX.matches(mobile)) toast(context, if (mobile.isBlank()) "请输入紧急联系人手机号" else "请输入正确的手机号码") else { onReset(); onSos() } },
        )
        Spacer(Modifier.height(10.dp))
        HudMinorButton("短信直发求救", modifier = Modifier.fillMaxWidth(), textColor = SuchaOrange) {
            sendSmsSos(context, prefs, scope, smsMobile, fix, address)
        }
        Spacer(Modifier.height(8.dp))
        Text("将附带当前位置（GCJ-02 坐标）发送至紧急联系人", color = SuchaGrayText, fontSize = 12.sp, lineHeight = 17.sp)
    }
}

@Composable
private fun SosHistoryTitle(refreshEnabled: Boolean) {
    // The "近 90 天" pill is shown only when at least one record is loaded.
    HudSectionTitle(tag = "求救记录", eng = "SOS.LOG", trailing = if (refreshEnabled) ({ HudStatePill("近 90 天", SuchaOrange, pulse = false) }) else null)
}

@Composable
private fun SosHistoryLoading() {
    HudLoading("正在加载求救记录…", Modifier.fillMaxWidth().padding(vertical = 24.dp))
}

@Composable
private fun LazyItemScope.SosHistoryEmpty(unavailable: Boolean) {
    // The holder is refreshed with the current flag on each recomposition before it is passed to
    // SosEmptyStateItem, whose result is invoked with this item scope.
    val state = remember { mutableStateOf(unavailable) }
    state.value = unavailable
    SosEmptyStateItem(state)(this)
}

@Composable
private fun SosHistoryItem(record: SosRecord, context: Context, mobile: MutableState<String>) {
    // Builds the card's "再次求救" action from the record, the context and the screen's number state.
    SosHistoryCard(record, SosMobileCopyAction(record, context, mobile))
}

/** 列表底部：加载中 / 失败可重试 / 自动加载下一页 / 没有更多。 */
@Composable
private fun SosHistoryFooter(loading: Boolean, hasMore: Boolean, loadMoreFailed: Boolean, unavailable: Boolean, onLoadMore: () -> Unit) {
    // Checked in order: a running load wins, then a retryable failure, then automatic paging, then
    // the end-of-list note.
    when {
        loading -> SosFooterText("加载更多记录…")
        loadMoreFailed -> Text(
            "加载失败，点击重试",
            modifier = Modifier.fillMaxWidth().clickable(onClick = onLoadMore).padding(vertical = 12.dp),
            color = SuchaCyan, fontSize = 14.sp, textAlign = TextAlign.Center,
        )
        hasMore && !unavailable -> {
            // The effect starts when this branch enters composition; the loading branch replaces
            // it during each load, so it returns and fires again for every following page until
            // hasMore turns false.
            LaunchedEffect(Unit) { onLoadMore() }
            SosFooterText("加载更多记录…")
        }
        else -> SosFooterText("仅显示近 90 天的求救记录")
    }
}
