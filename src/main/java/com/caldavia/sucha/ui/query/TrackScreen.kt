package com.caldavia.sucha.ui.query

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.loc.AddressResolver
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.authz.parseAuthzTime
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Rows shown at first and added per "加载更多". */
private const val TRACK_PAGE = 50

/** Which recorded points the list shows. */
enum class TrackFilter(val label: String, val days: Int?) {
    TODAY("今天", 1),
    WEEK("近 7 天", 7),
    ALL("全部", null),
}

/**
 * 轨迹：记录本机当前位置（上报 receiveLocation），并按时间回看已记录的轨迹点（getLocationList）。
 */
@Composable
fun TrackScreen(onBack: () -> Unit, onNeedAuth: () -> Unit) {
    StatusBarAppearance(true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val refreshing = remember { mutableStateOf(false) }
    val allPoints = remember { mutableStateOf<List<TrackRow>>(emptyList()) }
    val initialLoading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val visibleCount = remember { mutableIntStateOf(TRACK_PAGE) }
    val selected = remember { mutableStateOf<TrackRow?>(null) }
    val filter = remember { mutableStateOf(TrackFilter.ALL) }
    val recording = remember { mutableStateOf(false) }
    val lastRecordedFix = remember { mutableStateOf<LocationFix?>(null) }
    val lastRecordedText = remember { mutableStateOf<String?>(null) }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (Locator.hasPermission(context)) {
            scope.launch {
                onPermissionGranted(context, recording, lastRecordedFix, lastRecordedText, refreshing, allPoints, initialLoading, error, onNeedAuth, visibleCount, selected)
            }
        } else {
            toast(context, "未授予定位权限，无法记录轨迹")
        }
    }

    LaunchedEffect(Unit, block = LoadPointsEffect(refreshing, allPoints, initialLoading, error, onNeedAuth, context, visibleCount, selected))

    val now = System.currentTimeMillis()
    val shown = allPoints.value.filter { row ->
        val days = filter.value.days ?: return@filter true
        val t = parseAuthzTime(row.point.time) ?: return@filter false
        t >= now - days * 86_400_000L
    }
    val visiblePoints = shown.take(visibleCount.intValue)

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            HudQueryHeader(
                title = "轨迹",
                english = "TRACK.PLAYBACK",
                subtitle = "记录当前位置，按时间回看移动轨迹",
                onBack = onBack,
                trailing = { HudStatePill(if (visiblePoints.size < shown.size) "${visiblePoints.size} / ${shown.size}" else "${shown.size} 个", SuchaCyan, pulse = false) },
            )
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item(key = "record") {
                    HudCard(label = "TRACK.RECORD") {
                        HudPrimaryButton(text = if (recording.value) "正在记录…" else "记录当前位置", loading = recording.value) {
                            if (!Session.isLoggedIn) {
                                onNeedAuth()
                            } else if (!Locator.hasPermission(context)) {
                                permissionLauncher.launch(Locator.permissions())
                            } else {
                                scope.launch {
                                    doRecord(context, recording, lastRecordedFix, lastRecordedText, refreshing, allPoints, initialLoading, error, onNeedAuth, visibleCount, selected)
                                }
                            }
                        }
                        lastRecordedText.value?.let {
                            Spacer(Modifier.height(8.dp))
                            Text(it, color = SuchaSubText, fontSize = 12.sp)
                        }
                    }
                }
                item(key = "filter") {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TrackFilter.entries.forEach { f ->
                            val on = f == filter.value
                            Text(
                                f.label,
                                Modifier.clip(RoundedCornerShape(14.dp)).background(if (on) SuchaCyan else Color(0xCCFFFFFF))
                                    .clickable { filter.value = f; visibleCount.intValue = TRACK_PAGE; selected.value = null }
                                    .padding(horizontal = 14.dp, vertical = 6.dp),
                                color = if (on) Color.White else SuchaSubText,
                                fontSize = 13.sp,
                            )
                        }
                    }
                }
                when {
                    initialLoading.value -> item(key = "loading") { HudLoading("正在加载轨迹…", Modifier.fillMaxWidth().padding(vertical = 32.dp)) }
                    shown.isEmpty() -> item(key = "empty") {
                        HudEmptyState(
                            if (error.value != null) "轨迹加载失败" else "暂无轨迹点",
                            error.value ?: "点击「记录当前位置」开始记录轨迹",
                            "static/tech/round/map/guiji.png",
                            Modifier.fillMaxWidth().padding(vertical = 24.dp),
                        )
                    }
                    else -> {
                        items(visiblePoints.size, key = { visiblePoints[it].point.dedupeKey }, contentType = ItemsContentType(ItemsDefaultKey, visiblePoints)) { index ->
                            val row = visiblePoints[index]
                            TrackPointCard(row, selected.value?.point?.dedupeKey == row.point.dedupeKey, SelectPointAction(row, selected))
                        }
                        item(key = "more") {
                            if (visiblePoints.size < shown.size) {
                                Text(
                                    "加载更多轨迹点（剩余 ${shown.size - visiblePoints.size} 个）",
                                    Modifier.fillMaxWidth().clickable { visibleCount.intValue = (visibleCount.intValue + TRACK_PAGE).coerceAtMost(shown.size) }.padding(vertical = 12.dp),
                                    color = SuchaCyan, fontSize = 14.sp, textAlign = TextAlign.Center,
                                )
                            } else if (shown.size > TRACK_PAGE) {
                                TrackFooterText("已显示全部 ${shown.size} 个轨迹点")
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 一个轨迹点：时间、地址、坐标；选中时展开精度与来源。 */
@Composable
fun TrackPointCard(row: TrackRow, selected: Boolean, onClick: () -> Unit) {
    val p = row.point
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0xF2FFFFFF))
            .border(if (selected) 1.2.dp else 0.6.dp, if (selected) SuchaCyan else SuchaCyan.copy(alpha = 0.2f), RoundedCornerShape(14.dp))
            .clickable(onClick = onClick).padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(p.time.ifBlank { "时间未知" }, color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            if (row.isMock) Text("疑似模拟", color = SuchaRed, fontSize = 11.sp)
        }
        Text(p.address.ifBlank { "暂无地址信息" }, color = SuchaSubText, fontSize = 12.sp)
        Text("${p.latText}, ${p.lngText}", color = SuchaCyanDeep, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        if (selected) {
            Spacer(Modifier.height(6.dp))
            Row {
                Text(row.accuracyText.ifBlank { "精度未知" }, color = SuchaGrayText, fontSize = 11.sp)
                Spacer(Modifier.width(10.dp))
                if (row.rawSource.isNotBlank()) Text(row.sourceLabel, color = SuchaGrayText, fontSize = 11.sp)
            }
        }
    }
}

@Composable
fun TrackFooterText(text: String) {
    Text(text, color = SuchaGrayText, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp))
}

/** 读取本人的轨迹点（新的在前）；reset 时回到第一页并清除选中。 */
internal suspend fun loadPoints(
    refreshing: MutableState<Boolean>,
    allPoints: MutableState<List<TrackRow>>,
    initialLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    onRequireLogin: () -> Unit,
    context: Context,
    visibleCount: MutableIntState,
    selected: MutableState<TrackRow?>,
    reset: Boolean,
) {
    if (refreshing.value) return
    refreshing.value = true
    try {
        val body = Api.service.locationList()
        val code = ((body as? JsonObject)?.get("code") as? JsonPrimitive)?.content?.toIntOrNull()
        if (code != null && code != 200) {
            throw ApiException(code, (body["msg"] as? JsonPrimitive)?.content ?: "加载失败($code)")
        }
        allPoints.value = body.toTrackRows().sortedByDescending { parseAuthzTime(it.point.time) ?: 0L }.distinctBy { it.point.dedupeKey }
        error.value = null
        if (reset) {
            visibleCount.intValue = TRACK_PAGE
            selected.value = null
        }
    } catch (e: Throwable) {
        if (isUnauthorized(e)) onRequireLogin() else error.value = friendlyHint(e, "网络异常，轨迹加载失败")
    } finally {
        refreshing.value = false
        initialLoading.value = false
    }
}

/** Rows of getLocationList: `{rows:[…]}`, `{data:[…]}` or a plain array. */
private fun JsonElement.toTrackRows(): List<TrackRow> {
    val rows = when (this) {
        is JsonArray -> this
        is JsonObject -> (this["rows"] ?: this["data"] ?: this["list"]) as? JsonArray ?: JsonArray(emptyList())
        else -> JsonArray(emptyList())
    }
    fun JsonObject.text(vararg keys: String) = keys.firstNotNullOfOrNull { k ->
        (this[k] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content?.takeIf { it.isNotBlank() }
    }
    return rows.mapNotNull { it as? JsonObject }.map { o ->
        TrackRow(
            point = TrackPoint(
                id = o.text("id")?.toLongOrNull() ?: 0L,
                time = o.text("createTime", "time").orEmpty(),
                address = o.text("address").orEmpty(),
                latitude = o.text("latitude", "lat")?.toDoubleOrNull(),
                longitude = o.text("longitude", "lng", "lon")?.toDoubleOrNull(),
            ),
            accuracyMeters = o.text("accuracy")?.toFloatOrNull(),
            rawSource = o.text("provider").orEmpty(),
            isMock = o.text("isMock") == "true",
        )
    }
}

/** 取一次当前位置并上报为轨迹点（GCJ-02），成功后重新加载列表。 */
internal suspend fun doRecord(
    context: Context,
    recording: MutableState<Boolean>,
    lastRecordedFix: MutableState<LocationFix?>,
    lastRecordedText: MutableState<String?>,
    refreshing: MutableState<Boolean>,
    allPoints: MutableState<List<TrackRow>>,
    initialLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    onRequireLogin: () -> Unit,
    visibleCount: MutableIntState,
    selected: MutableState<TrackRow?>,
) {
    if (recording.value) return
    recording.value = true
    try {
        val fix = Locator.currentFix(context)
        if (fix == null) {
            lastRecordedText.value = Locator.locateHint(context) ?: "定位失败，请稍后重试"
            return
        }
        val address = runCatching { AddressResolver.resolve(context, fix) }.getOrNull().orEmpty()
        val (lat, lng) = CoordTransform.wgs84ToGcj02(fix.latitude, fix.longitude)
        val response = Api.service.receiveLocation(
            buildJsonObject {
                put("latitude", lat)
                put("longitude", lng)
                put("address", address)
                put("accuracy", fix.accuracyMeters)
                put("provider", fix.source)
                put("isMock", fix.isMock)
                put("time", fix.timeMillis)
                put("platForm", "android")
            },
        )
        val envelope = response.body()
        when {
            response.code() == 401 || envelope?.code == 401 -> onRequireLogin()
            envelope == null -> lastRecordedText.value = "上报失败(${response.code()})"
            else -> {
                envelope.unwrap()
                lastRecordedFix.value = fix
                lastRecordedText.value = "已记录：${formatCoord(lat)}, ${formatCoord(lng)}" + if (address.isNotBlank()) " · $address" else ""
                loadPoints(refreshing, allPoints, initialLoading, error, onRequireLogin, context, visibleCount, selected, true)
            }
        }
    } catch (e: Throwable) {
        if (isUnauthorized(e)) onRequireLogin() else lastRecordedText.value = friendlyHint(e, "网络异常，记录失败")
    } finally {
        recording.value = false
    }
}
