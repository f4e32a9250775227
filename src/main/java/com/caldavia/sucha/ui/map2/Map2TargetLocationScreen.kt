/*
 * Shows where one target of a location request is: a map centred on the target when coordinates
 * exist, and a bottom card with status, times, address, coordinates, distance and refresh and
 * navigate buttons. The composable keeps all screen state in remembered MutableState holders and
 * hands them to the private load function. load fetches the request details, takes on new
 * coordinates, looks up an address and records the refresh time. A LaunchedEffect runs load once,
 * or every 90 seconds in realtime mode, and the refresh buttons call the same load from a
 * coroutine scope. Coordinates are stored and shown as GCJ-02 and converted to WGS84 only for
 * distance, address lookup and the external map intent.
 */
package com.caldavia.sucha.ui.map2

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.loc.AddressResolver
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.loc.rememberRealDistanceText
import com.caldavia.sucha.core.net.Map2Api
import com.caldavia.sucha.core.net.RequestInfoBody
import com.caldavia.sucha.core.net.RequestInfoData
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.map.TencentMapView
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 单目标定位详情。
 *
 *   - 背景地图（TencentMapView），有坐标时以目标点居中，否则显示科技底
 *   - 底部信息卡：对方号码（掩码）/ 授权状态 / 定位时间 / 授权到期 /
 *     反解地址 / 坐标（GCJ-02）/ 距离 /
 *     一键导航（geo:<wgs84>?q=...，按 GCJ→WGS 转译）
 *   - 实时模式（realtime=true）：每 90 秒重查请求详情并重新反解地址
 *
 * 数据来自 Map2Api.service.requestInfo(RequestInfoBody(type, requestId))，
 * 响应 state：0 待授权 / 1 已授权 / 2 已拒绝。
 */
@Composable
fun Map2TargetLocationScreen(
    requestId: Long,
    requestType: Int,
    mobile: String,
    lat: Double?,
    lon: Double?,
    realtime: Boolean,
    onBack: () -> Unit,
) {
    StatusBarAppearance(darkIcons = true) // 浅底字深

    // context is passed into load for address lookup and into navigate for toasts and for starting
    // the map activity.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These holders are shared with load, which writes them from its coroutine; reading .value
    // below makes the UI recompose when load updates them.
    val info = remember { mutableStateOf<RequestInfoData?>(null) }
    // Seeded with the caller's lat and lon, so a screen opened with coordinates shows the map at
    // once; in non-realtime mode load then keeps these and ignores server coordinates.
    val targetLat = remember { mutableStateOf<Double?>(lat) }
    val targetLon = remember { mutableStateOf<Double?>(lon) }
    val address = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Local HH:mm:ss time of the last load attempt; it is also the fallback for the location time
    // row.
    val lastUpdated = remember { mutableStateOf("") }
    val pullCount = remember { mutableStateOf(0) }
    // requestType 2 is treated like realtime for titles and the card icon, but only the realtime
    // flag drives periodic refresh and the LIVE badge.
    val modeText = if (realtime || requestType == 2) "实时位置跟踪" else "手机定位"

    // 首次拉取 + 实时模式每 90 秒静默刷新（重查详情拉新坐标 + 重新反解地址）
    LaunchedEffect(requestId, requestType, realtime) {
        // Keyed on requestId, requestType and realtime, so changing any of them cancels this loop
        // and starts a new one; leaving the composition cancels it during delay.
        while (true) {
            load(requestId, requestType, realtime, info, targetLat, targetLon, address, loading, error, lastUpdated, context)
            // Non-realtime screens load exactly once.
            if (!realtime) break
            delay(90_000L)
            pullCount.value += 1
        }
    }

    val curLat = targetLat.value
    val curLon = targetLon.value
    // Both coordinates are needed; this flag chooses map or plain background, shows the status
    // capsule and selects the detail branch of the card.
    val hasTarget = curLat != null && curLon != null
    // State 1 maps to green and 2 to red; 0, any other value, or info that has not loaded yet
    // gives orange.
    val stateColor = when (info.value?.state) {
        1 -> SuchaGreen
        2 -> SuchaRed
        else -> SuchaOrange
    }
    val stateLabel = when {
        info.value == null -> "获取中"
        info.value?.state == 0 -> "待对方授权"
        info.value?.state == 2 -> "对方已拒绝"
        // An authorized request is relabelled as expired when authEndTime parses to a past moment;
        // a null end time becomes an empty string, which isAuthExpired treats as not expired.
        info.value?.state == 1 -> if (isAuthExpired(info.value?.authEndTime ?: "")) "授权已过期" else "已授权定位"
        else -> "未知状态"
    }
    // 与我的距离（按 WGS84 坐标计算）
    val distanceText = if (curLat != null && curLon != null) {
        // The stored point is GCJ-02, so it is converted first; the distance helper runs only
        // while a target exists, and otherwise distanceText stays null so the distance row is
        // hidden.
        val (wLat, wLon) = CoordTransform.gcj02ToWgs84(curLat, curLon)
        rememberRealDistanceText(wLat, wLon)
    } else null

    Box(Modifier.fillMaxSize()) {
        // 地图底：有坐标时以目标点居中，否则显示科技底
        if (hasTarget) {
            TencentMapView(
                lon = curLon!!, // 非空已由 hasTarget 保证
                lat = curLat!!,
                zoom = 16.5f,
                modifier = Modifier.fillMaxSize(),
                showMarker = true,
                showMyLocation = false,
                gesturesEnabled = true,
            )
        } else {
            TechBackground()
        }

        Column(Modifier.fillMaxSize()) {
            Map2Header(
                title = modeText,
                code = if (realtime) "MAP.LIVE.LOCATE" else "MAP.PHONE.LOCATE",
                onBack = onBack,
                trailing = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (realtime) {
                            Row(
                                Modifier.clip(RoundedCornerShape(50))
                                    .background(Color(0xFF172E3F))
                                    .border(0.8.dp, SuchaCyan.copy(alpha = 0.35f), RoundedCornerShape(50))
                                    .padding(horizontal = 10.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The LIVE dot reuses the state colour, so it turns green only
                                // once the request is authorized.
                                Box(Modifier.size(6.dp).clip(RoundedCornerShape(50)).background(stateColor))
                                Spacer(Modifier.width(5.dp))
                                Text("LIVE", color = SuchaText, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                            }
                            Spacer(Modifier.width(8.dp))
                        }
                        Box(
                            Modifier.size(34.dp)
                                .clip(RoundedCornerShape(11.dp))
                                .background(Color(0x99FFFFFF))
                                .border(0.8.dp, Color(0xFFE0E7EF), RoundedCornerShape(11.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Switches to the loading image while loading is true, which load sets
                            // only when no target is known.
                            AssetImage(
                                if (loading.value) "static/tech/round/auth/loading.png"
                                else "static/tech/round/home/haomaguishu.png",
                                Modifier.size(17.dp),
                            )
                        }
                    }
                },
            )

            // The weighted spacer takes the remaining height, pushing the capsule and the info
            // card to the bottom over the map.
            Spacer(Modifier.weight(1f))

            // 目标与状态小胶囊（被查看对象）
            if (hasTarget) {
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clip(RoundedCornerShape(50))
                        .background(Color(0xF2FFFFFF))
                        .border(0.8.dp, SuchaCyan.copy(alpha = 0.30f), RoundedCornerShape(50))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(6.dp).clip(RoundedCornerShape(50)).background(stateColor))
                    Spacer(Modifier.width(6.dp))
                    // Uses the mobile passed in; if that is blank, it falls back to the requestId
                    // field of the loaded info, then to a fixed placeholder, before masking.
                    val shownMobile = if (mobile.isNotBlank()) mobile else info.value?.requestId ?: "对方"
                    Text("${map2MaskPhone(shownMobile)} · $stateLabel", color = SuchaText, fontSize = 10.5.sp)
                }
                Spacer(Modifier.height(10.dp))
            }

            // 底部信息卡
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Map2GlassCard(modifier = Modifier.fillMaxWidth(), radius = 15.dp) {
                    Column(Modifier.fillMaxWidth()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            AssetImage(
                                if (realtime || requestType == 2) "static/tech/round/home/dingweixiangji.png"
                                else "static/tech/round/home/haomaguishu.png",
                                Modifier.size(22.dp),
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                if (realtime || requestType == 2) "实时位置" else "对方位置",
                                color = SuchaText,
                                fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold,
                            )
                            Spacer(Modifier.weight(1f))
                            Map2Tag(stateLabel, stateColor)
                        }
                        Spacer(Modifier.height(8.dp))

                        // 状态/坐标区（加载 / 无坐标 / 正常）
                        if (loading.value && !hasTarget) {
                            // Spinner only when loading with no coordinates, so a refresh while a
                            // target exists keeps the detail rows visible; with no coordinates
                            // after loading, the hint shows the last error or a default title.
                            Box(Modifier.fillMaxWidth().height(96.dp)) { LoadingView(message = "定位详情获取中…") }
                        } else if (!hasTarget) {
                            // The hint's refresh action runs the same load as the initial effect.
                            Map2EmptyHint(
                                title = error.value ?: "暂无有效坐标",
                                sub = "对方尚未授权或坐标尚未回传；授权成功后刷新即可查看",
                                image = "static/tech/round/home/haomaguishu.png",
                                actionText = "刷新",
                                onAction = { scope.launch { load(requestId, requestType, realtime, info, targetLat, targetLon, address, loading, error, lastUpdated, context) } },
                            )
                        } else {
                            Map2InfoRow("对方号码", map2MaskPhone(mobile.ifBlank { "—" }))
                            // An authTime in the form yyyy-MM-ddTHH:mm:ss is shown with the T
                            // replaced by a space; if it is absent, the local time of the last
                            // load is shown instead.
                            Map2InfoRow("定位时间", (info.value?.authTime ?: "").replace('T', ' ').ifBlank { lastUpdated.value })
                            val authEndDisplay = info.value?.authEndTime?.replace('T', ' ').orEmpty()
                            Map2InfoRow("授权到期", authEndDisplay.ifBlank { "—" })
                            Map2InfoRow("地址", address.value.ifBlank { "地址解析暂不可用" })
                            // The !! cannot fail here because this branch runs only when hasTarget
                            // is true; the values are shown in GCJ-02, as stored.
                            Map2InfoRow("坐标", "${map2FmtCoord(curLat!!)}, ${map2FmtCoord(curLon!!)}", SuchaCyanDeep, monospace = true)
                            if (distanceText != null) Map2InfoRow("距您", distanceText)
                            // lastUpdated also advances after failed fetches, so this shows the
                            // last attempt, not the last success.
                            if (realtime) Map2InfoRow("刷新", "每 90 秒自动刷新 · 上次 ${lastUpdated.value}")
                            Spacer(Modifier.height(10.dp))
                            Row(Modifier, Arrangement.spacedBy(10.dp), Alignment.Top) {
                                // 刷新（重查授权详情 + 最新坐标）
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(40.dp)
                                        .clip(RoundedCornerShape(50))
                                        .border(0.8.dp, SuchaCyan.copy(alpha = 0.32f), RoundedCornerShape(50))
                                        .clickable {
                                            scope.launch {
                                                // Manual refresh launches in the composition's
                                                // scope, separate from the periodic loop, so it does
                                                // not reset the 90-second timer.
                                                load(requestId, requestType, realtime, info, targetLat, targetLon, address, loading, error, lastUpdated, context)
                                            }
                                        },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text("刷新位置", color = SuchaCyanDeep, fontSize = 12.5.sp)
                                }
                                // 一键导航（系统地图）
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(40.dp)
                                        .clip(RoundedCornerShape(50))
                                        .background(Brush.horizontalGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))))
                                        .clickable { navigate(curLat, curLon, context, address.value) },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text("一键导航", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "坐标以 GCJ-02 展示（与线上定位记录一致）；地址由系统逆地理兜底，导航按 WGS84 交给系统地图应用。",
                            color = SuchaGrayText.copy(alpha = 0.9f),
                            fontSize = 9.5.sp,
                            lineHeight = 12.sp,
                        )
                    }
                }
            }
        }
    }
}

// 请求详情 + 最新坐标（有坐标才更新中心点，避免无坐标态把已有目标点清掉）
private suspend fun load(
    requestId: Long, requestType: Int, realtime: Boolean,
    info: MutableState<RequestInfoData?>,
    targetLat: MutableState<Double?>,
    targetLon: MutableState<Double?>,
    address: MutableState<String>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    lastUpdated: MutableState<String>,
    context: Context,
) {
    // A non-positive id returns early: the spinner is cleared and a fixed error is shown, with no
    // network call and no timestamp update.
    if (requestId <= 0) {
        loading.value = false
        error.value = "缺少请求 ID，无法获取定位详情"
        return
    }
    // The spinner shows only for the first fetch; when coordinates already exist, whether seeded
    // or from an earlier load, the refresh is silent.
    if (targetLat.value == null || targetLon.value == null) loading.value = true
    // runCatching also catches coroutine cancellation, which is why onFailure rethrows it.
    runCatching {
        Map2Api.service.requestInfo(
            RequestInfoBody(requestType.toString(), requestId.toString()),
        )
    }.onSuccess {
        val v = it.data
        info.value = v
        // New coordinates are taken only when both values are present, latitude is not exactly
        // 0.0, and either realtime mode is on or no target is held yet. Example: a non-realtime
        // screen opened with caller coordinates keeps them even if the server returns another
        // point, while in realtime mode every valid poll moves the target.
        if (v?.latValue != null && v.lonValue != null && v.latValue != 0.0 && (realtime || targetLat.value == null || targetLon.value == null)) {
            targetLat.value = v.latValue
            targetLon.value = v.lonValue
        }
        // A successful response clears any earlier error, even if it carried no usable
        // coordinates.
        error.value = null
    }.onFailure {
        if (it is CancellationException) throw it
        // An error is shown only when no target latitude exists; with a target on screen, the old
        // coordinates and info stay and the failure message is dropped.
        if (targetLat.value == null) error.value = it.message ?: "定位详情获取失败"
    }
    val cur = targetLat.value
    val curLon = targetLon.value
    if (cur != null && curLon != null) {
        // 按 WGS84 反解地址，失败时置空，由界面显示兜底文案
        val (wLat, wLon) = CoordTransform.gcj02ToWgs84(cur, curLon)
        // The resolver takes longitude before latitude. Any exception yields an empty address,
        // which the card replaces with its fallback text. This also runs after failed fetches, so
        // a held target is looked up again on each call.
        address.value = runCatching { AddressResolver.resolve(context, wLon, wLat) }.getOrDefault("")
    }
    // Recorded after every call that passes the id check, whether or not the fetch succeeded, and
    // formatted in the device locale and time zone.
    lastUpdated.value = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
    // Cleared last, so on the first load the spinner stays up through the address lookup.
    loading.value = false
}

// 一键导航：底图目标点为 GCJ-02 展示坐标，交给系统地图前按 WGS84 转译。
private fun navigate(lat: Double?, lon: Double?, context: Context, address: String) {
    // Without both coordinates, only a toast is shown.
    if (lat == null || lon == null) {
        toast(context, "暂无有效坐标，无法导航")
        return
    }
    runCatching {
        val (forigLat, forigLon) = CoordTransform.gcj02ToWgs84(lat, lon)
        // The label is the resolved address or a fixed placeholder, URI-encoded so spaces and
        // non-ASCII text survive in the query.
        val q = Uri.encode(address.ifBlank { "目标位置" })
        // Both the geo point and the q query carry the converted WGS84 pair, with the label in
        // parentheses after the query point.
        val uri = Uri.parse("geo:$forigLat,$forigLon?q=$forigLat,$forigLon($q)")
        // NEW_TASK lets the intent start from a non-Activity context; when no app handles geo
        // URIs, startActivity throws and onFailure shows a toast.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.onFailure {
        toast(context, "未找到可用地图应用")
    }
}

private fun isAuthExpired(authEndTime: String): Boolean {
    // A blank end time counts as not expired.
    if (authEndTime.isBlank()) return false
    val normalized = authEndTime.replace('T', ' ')
    // Patterns are tried in order. Example: an end time ending in T10:30 is normalized to a space,
    // fails the first pattern with a ParseException because seconds are missing, and is matched by
    // yyyy-MM-dd HH:mm.
    val formats = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")
    for (format in formats) {
        try {
            // The string is parsed in the default time zone of SimpleDateFormat and compared with
            // the current clock; the first pattern that parses decides the result.
            val ts = SimpleDateFormat(format, Locale.US).parse(normalized)?.time ?: continue
            return ts < System.currentTimeMillis()
        } catch (_: Throwable) {
        }
    }
    // A string that matches neither pattern is treated as not expired, so the label stays
    // authorized.
    return false
}
