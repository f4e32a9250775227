/*
 * Shows a weather page for the device's current position: a small map with a place badge, a
 * current-conditions card and a daily forecast list. rememberMap2Fix supplies the position, and a
 * LaunchedEffect keyed on its coordinates and a reload counter fetches Open-Meteo data into local
 * Compose state. applyWeather turns the response into the current reading and a list of WeatherDay
 * rows. The layout then reads that state, giving loading first, then error, then empty, then data.
 * Header actions, the retry button and the relocation hint drive the flow by bumping the counter
 * or refreshing the position.
 */
package com.caldavia.sucha.ui.map2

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.net.OpenMeteoApi
import com.caldavia.sucha.core.net.OpenMeteoNow
import com.caldavia.sucha.core.net.OpenMeteoResponse
import com.caldavia.sucha.core.net.WeatherDay
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.map.TencentMapView
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt

/**
 * 地图页 · 天气预报。
 * 定位：复用 [rememberMap2Fix]。
 * 天气：[OpenMeteoApi]（Open-Meteo 免费公开接口，无需 Key）；界面不伪造数据，失败在错误处如实提示。
 */
@Composable
fun Map2WeatherScreen(onBack: () -> Unit) {
    // The position state is read for fix, loading, error and address. Its refresh() is the only
    // way this screen asks for a new location.
    val fixState = rememberMap2Fix()
    // now and days start empty and are only replaced on a successful, non-null parse. A later
    // failure therefore leaves the previous values in place, and the forecast card keeps showing
    // old rows while the current card shows the error.
    var now by remember { mutableStateOf<OpenMeteoNow?>(null) }
    var days by remember { mutableStateOf<List<WeatherDay>>(emptyList()) }
    var weatherLoading by remember { mutableStateOf(false) }
    var weatherError by remember { mutableStateOf<String?>(null) }
    // Stays blank until the first fetch attempt finishes, so the tag reads "等待数据" before any
    // response or failure.
    var updatedAt by remember { mutableStateOf("") }
    // Exists only to be a LaunchedEffect key: incrementing it restarts the fetch for the same
    // coordinates without any position change.
    var reloadKey by remember { mutableIntStateOf(0) }

    val fix = fixState.fix
    // Keyed on latitude, longitude and reloadKey, so a new fix or a retry cancels any running
    // fetch and starts a fresh one.
    LaunchedEffect(fix?.latitude, fix?.longitude, reloadKey) {
        // With no fix the effect returns before touching any state, so weatherLoading stays false
        // and the no-location branch below is shown instead.
        val f = fix ?: return@LaunchedEffect
        // The error is cleared as loading starts, so the when block below shows the spinner rather
        // than a stale message during a retry.
        weatherLoading = true
        weatherError = null
        val r = runCatching {
            OpenMeteoApi.fetch(f.latitude, f.longitude)
        }
        r.onSuccess { resp ->
            val pair = applyWeather(resp)
            if (pair != null) {
                val (current, list) = pair
                now = current
                days = list
            } else weatherError = "天气数据为空"
        }.onFailure {
            if (it is CancellationException) throw it
            weatherError = it.message ?: "天气加载失败"
        }
        // The timestamp is stamped after success and failure alike, so "更新" reflects the last
        // attempt, not the last good data.
        updatedAt = map2NowTime()
        weatherLoading = false
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            Map2Header(
                "天气预报",
                "MAP.WEATHER",
                onBack = onBack,
            ) {
                // The action receives the loading flag and a callback that bumps reloadKey, which
                // restarts the effect above.
                WeatherHeaderActions(fixState, weatherLoading) { reloadKey++ }
            }
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .padding(horizontal = 18.dp),
            ) {
                // Without a fix the page shows only a status card and a footnote; the map and
                // weather cards need coordinates.
                if (fix == null) {
                    Spacer(Modifier.height(30.dp))
                    Map2GlassCard(Modifier.fillMaxWidth(), contentPadding = 20.dp) {
                        // While locating, a spinner is shown. Otherwise the position error, or a
                        // default title, is shown with a button that calls fixState.refresh().
                        if (fixState.loading) {
                            Column(
                                Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) { LoadingView(message = "正在获取当前位置…") }
                        } else {
                            Map2EmptyHint(
                                title = fixState.error ?: "尚未获取到位置",
                                sub = "天气预报按当前位置查询，请允许定位权限后重试",
                                image = "static/map/tianqiyubao.png",
                                actionText = "重新定位",
                                onAction = { fixState.refresh() },
                            )
                        }
                    }
                    Spacer(Modifier.height(18.dp))
                    Map2Footnote("天气数据源：Open-Meteo 免费公开接口（无需 Key）；定位：设备 GPS/网络定位，地址由系统逆地理兜底。")
                    Spacer(Modifier.height(24.dp))
                } else {
                    // The raw fix goes through CoordTransform.wgs84ToGcj02. The returned pair's
                    // first element is used as latitude and its second as longitude for the map
                    // below.
                    val gcj = CoordTransform.wgs84ToGcj02(fix.latitude, fix.longitude)

                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(200.dp)
                            .clip(cutCornerShape(20.dp, 10.dp))
                            .background(Color(0xFFEAF5FF))
                            .border(1.dp, SuchaCyan.copy(alpha = 0.28f), cutCornerShape(20.dp, 10.dp)),
                    ) {
                        // The map is centred on the converted point at zoom 14.5 and does not draw
                        // the user-location marker.
                        TencentMapView(
                            lng = gcj.second,
                            lat = gcj.first,
                            zoom = 14.5f,
                            modifier = Modifier.fillMaxSize(),
                            false,
                            showUserLocation = false,
                            locatable = true,
                        )
                        // A pill badge over the map's top-left corner shows the shortened place
                        // name from map2CityFromAddress.
                        Row(
                            Modifier
                                .align(Alignment.TopStart)
                                .padding(10.dp)
                                .clip(RoundedCornerShape(50))
                                .background(Color(0xE6FFFFFF))
                                .border(0.7.dp, SuchaCyan.copy(alpha = 0.24f), RoundedCornerShape(50))
                                .padding(horizontal = 10.dp, vertical = 5.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            AssetImage(
                                path = "static/map/tianqiyubao.png",
                                modifier = Modifier.size(14.dp),
                            )
                            Spacer(Modifier.width(5.dp))
                            Text(
                                text = map2CityFromAddress(fixState.address),
                                color = SuchaCyanDeep,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                            )
                        }
                    }
                    Spacer(Modifier.height(12.dp))

                    Map2GlassCard(Modifier.fillMaxWidth(), contentPadding = 16.dp) {
                        Column(Modifier.fillMaxWidth()) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    "实时天气",
                                    color = SuchaText,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                Spacer(Modifier.weight(1f))
                                // The tag switches from the waiting text to the last attempt time
                                // once updatedAt has been set.
                                Map2Tag(if (updatedAt.isBlank()) "等待数据" else "更新 $updatedAt")
                            }
                            Spacer(Modifier.height(10.dp))

                            // now is copied into a local val so the else branch can use it as
                            // non-null after the n == null check.
                            val n = now
                            // Branch order matters. Loading wins over an existing error, an error
                            // wins over old data still held in now, and the empty text appears
                            // only when no fetch has produced data yet.
                            when {
                                weatherLoading -> Box(Modifier.fillMaxWidth().height(110.dp)) {
                                    LoadingView(message = "天气加载中…")
                                }
                                weatherError != null -> {
                                    Column(Modifier.fillMaxWidth()) {
                                        Text(
                                            weatherError ?: "天气加载失败",
                                            color = SuchaOrange,
                                            fontSize = 12.5.sp,
                                        )
                                        Spacer(Modifier.height(8.dp))
                                        Box(
                                            Modifier
                                                .clip(RoundedCornerShape(50))
                                                .background(SuchaCyan.copy(alpha = 0.10f))
                                                .clickable { reloadKey++ }
                                                .padding(horizontal = 16.dp, vertical = 7.dp),
                                        ) {
                                            Text("重试", color = SuchaCyanDeep, fontSize = 12.sp)
                                        }
                                    }
                                }
                                n == null -> Text(
                                    "暂无天气数据",
                                    color = SuchaGrayText,
                                    fontSize = 12.5.sp,
                                )
                                else -> {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // Temperatures are rounded with roundToInt, which rounds
                                        // halves upward: 21.5 shows as 22 and -0.5 as 0.
                                        Text(
                                            text = n.temperature.roundToInt().toString(),
                                            color = SuchaCyanDeep,
                                            fontSize = 46.sp,
                                            fontWeight = FontWeight.Bold,
                                            fontFamily = FontFamily.Monospace,
                                        )
                                        Text(
                                            "°C",
                                            modifier = Modifier.padding(top = 6.dp),
                                            color = SuchaCyanDeep,
                                            fontSize = 18.sp,
                                        )
                                        Spacer(Modifier.width(14.dp))
                                        Column {
                                            Text(
                                                OpenMeteoApi.wmoText(n.weatherCode),
                                                color = SuchaText,
                                                fontSize = 18.sp,
                                                fontWeight = FontWeight.SemiBold,
                                            )
                                            Spacer(Modifier.height(2.dp))
                                            // When the address is blank, map2CityFromAddress
                                            // returns its generic text, so this line always shows
                                            // either the full address or "当前位置".
                                            Text(
                                                fixState.address.takeIf { it.isNotBlank() }
                                                    ?: map2CityFromAddress(fixState.address),
                                                color = SuchaGrayText,
                                                fontSize = 10.5.sp,
                                                maxLines = 2,
                                            )
                                        }
                                    }
                                    Spacer(Modifier.height(12.dp))
                                    // 体感 / 湿度 / 风向 / 风力
                                    Row(
                                        Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        // The four metrics share the row equally through
                                        // weight(1f). Wind direction and speed are turned into
                                        // text by OpenMeteoApi helpers.
                                        WeatherMetric("体感", "${n.apparent.roundToInt()}°C", Modifier.weight(1f))
                                        WeatherMetric("湿度", "${n.humidity.roundToInt()}%", Modifier.weight(1f))
                                        WeatherMetric("风向", OpenMeteoApi.windDirectionText(n.windDirection), Modifier.weight(1f))
                                        WeatherMetric("风力", OpenMeteoApi.windPowerText(n.windSpeed), Modifier.weight(1f))
                                    }
                                    Spacer(Modifier.height(8.dp))
                                    // Shows the unrounded values next to the rounded ones, so the
                                    // raw numbers behind each figure stay visible.
                                    Text(
                                        "原始数据：气温 ${n.temperature}°C · 风速 ${n.windSpeed} km/h · 降水 ${n.precipitation} mm · 数据时间 ${n.time}",
                                        color = SuchaGrayText.copy(alpha = 0.85f),
                                        fontSize = 9.5.sp,
                                        fontFamily = FontFamily.Monospace,
                                        lineHeight = 13.sp,
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(12.dp))

                    Map2GlassCard(Modifier.fillMaxWidth(), contentPadding = 16.dp) {
                        Column {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    "未来 4 天预报",
                                    color = SuchaText,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                Spacer(Modifier.weight(1f))
                                Text(
                                    "DAILY",
                                    color = SuchaCyanDeep.copy(alpha = 0.6f),
                                    fontSize = 9.5.sp,
                                    fontFamily = FontFamily.Monospace,
                                    letterSpacing = 1.4.sp,
                                )
                            }
                            Spacer(Modifier.height(10.dp))
                            // The row count equals the number of dates in the daily block,
                            // whatever the heading says. An empty list comes from a missing daily
                            // block or from no successful fetch yet.
                            if (days.isEmpty()) {
                                Text("暂无预报数据", color = SuchaGrayText, fontSize = 12.sp)
                            } else {
                                // Rows are emitted in the order the daily time array gives them.
                                days.forEach { d -> ForecastRow(d) }
                            }
                        }
                    }

                    Spacer(Modifier.height(14.dp))
                    Map2Footnote("数据来源：Open-Meteo（https://open-meteo.com，免费公开天气数据，无需 Key）；线上后端未提供天气接口（实测 /api/we_chat/getWeather 404），故不走业务接口，界面不伪造数据。定位地址由腾讯定位 SDK 地址优先、系统 Geocoder 兜底。")
                    Spacer(Modifier.height(22.dp))
                }
            }
        }
    }
}

/**
 * Returns null only when the response has no current block. A missing daily block yields an empty
 * forecast instead.
 */
private fun applyWeather(resp: OpenMeteoResponse): Pair<OpenMeteoNow, List<WeatherDay>>? {
    val now = resp.current ?: return null
    val d = resp.daily
    // The date array drives the indices. If the other arrays are shorter, missing entries use
    // weather code 0 and NaN temperatures. For example, 4 dates with 3 maxima give the fourth day
    // a NaN maximum, which fmtTemp shows as a dash.
    val forecast = if (d == null) emptyList() else d.time.mapIndexed { idx, date ->
        WeatherDay(
            date = date,
            weatherText = OpenMeteoApi.wmoText(d.weatherCode.getOrNull(idx) ?: 0),
            tempMax = d.tempMax.getOrNull(idx) ?: Double.NaN,
            tempMin = d.tempMin.getOrNull(idx) ?: Double.NaN,
        )
    }
    return now to forecast
}

/**
 * Draws a compact card with the value above its label. The caller passes a weighted modifier so
 * the cards in a row share its width equally.
 */
@Composable
private fun WeatherMetric(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier
            .clip(cutCornerShape(9.dp, 4.dp))
            .background(SuchaCyan.copy(alpha = 0.06f))
            .border(0.6.dp, SuchaCyan.copy(alpha = 0.16f), cutCornerShape(9.dp, 4.dp))
            .padding(horizontal = 0.dp, vertical = 7.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = SuchaText, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        Spacer(Modifier.height(2.dp))
        Text(label, color = SuchaGrayText, fontSize = 9.5.sp)
    }
}

@Composable
private fun ForecastRow(day: WeatherDay) {
    // The date string is parsed as an ISO local date. Any parse failure makes runCatching fall
    // back to the raw string, so a malformed date is shown as-is instead of crashing the row.
    val label = runCatching {
        val d = LocalDate.parse(day.date, DateTimeFormatter.ISO_LOCAL_DATE)
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so the else branch covers only
        // Sunday.
        val dow = when (d.dayOfWeek.value) {
            1 -> "周一"; 2 -> "周二"; 3 -> "周三"; 4 -> "周四"
            5 -> "周五"; 6 -> "周六"; else -> "周日"
        }
        "${d.monthValue}月${d.dayOfMonth}日 $dow"
    }.getOrDefault(day.date)

    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 108dp date column keeps the weather text and temperature ranges aligned across
        // rows.
        Text(
            label,
            modifier = Modifier.width(108.dp),
            color = SuchaSubText,
            fontSize = 11.5.sp,
        )
        Text(
            day.weatherText,
            modifier = Modifier.weight(1f),
            color = SuchaText,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        // The range is shown as minimum to maximum, and each bound is formatted on its own, so one
        // missing value shows a dash while the other still shows a number.
        Text(
            "${fmtTemp(day.tempMin)} ~ ${fmtTemp(day.tempMax)}°C",
            color = SuchaCyanDeep,
            fontSize = 11.5.sp,
            fontFamily = FontFamily.Monospace,
        )
    }
}

/**
 * NaN marks a value missing from the daily arrays and becomes a dash; any other value is rounded,
 * for example 12.5 to "13".
 */
private fun fmtTemp(v: Double): String =
    if (v.isNaN()) "—" else v.roundToInt().toString()

/** 地址摘要（截至市/区），用于地图左上角徽章与地址行兜底，空地址回退为通用文案。 */
private fun map2CityFromAddress(address: String): String {
    // A blank address gives the generic label, which both the map badge and the address-line
    // fallback rely on.
    if (address.isBlank()) return "当前位置"
    val cityIdx = address.indexOf('市')
    // The cut is used only when '市' appears and is not the last character. So "A省B市C区" gives
    // "A省B市", while an address ending in '市' goes on to the district check.
    if (cityIdx in 0 until address.length - 1) return address.substring(0, cityIdx + 1)
    val distIdx = address.indexOf('区')
    // The same rule applies to '区'. An address "A县C区D路" with no '市' gives "A县C区".
    if (distIdx in 0 until address.length - 1) return address.substring(0, distIdx + 1)
    // With neither marker in a usable position, the first 14 characters are returned, or the whole
    // string if it is shorter.
    return address.take(14)
}

/** 顶栏右侧：重新定位 + 刷新天气（加载中不可点）。 */
@Composable
private fun WeatherHeaderActions(fixState: Map2FixState, loading: Boolean, onRefresh: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        WeatherHeaderAction(if (fixState.loading) "定位中" else "定位", !fixState.loading) { fixState.refresh() }
        WeatherHeaderAction(if (loading) "加载中" else "刷新", !loading, onRefresh)
    }
}

@Composable
private fun WeatherHeaderAction(text: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(SuchaCyan.copy(alpha = if (enabled) 0.12f else 0.05f))
            .border(0.7.dp, SuchaCyan.copy(alpha = 0.28f), RoundedCornerShape(50))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) { Text(text, color = if (enabled) SuchaCyanDeep else SuchaGrayText, fontSize = 11.sp) }
}
