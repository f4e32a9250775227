/*
 * Shows a location card that stacks a Tencent map (or a drawn grid when offline), a red marker, a
 * top coordinate panel and a bottom bar. State is kept in remembered MutableState values: the
 * cached fix, an online flag, the loaded map and the marker's pixel anchor. A one-time effect
 * refreshes the online flag and asks Locator for a fresh fix, and each change recomposes the
 * screen. The map's load and camera callbacks call projectToAnchor, whose anchor moves the marker
 * from the card centre onto the projected point. Demo mode skips the lookup, uses fixed
 * coordinates and adds a label beside the marker.
 */
package com.caldavia.sucha.ui.query

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.loc.LastLocation
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.core.loc.NetState
import com.caldavia.sucha.core.loc.rememberRealDistanceText
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.map.TencentMapView
import com.caldavia.sucha.ui.tabs.TechRedMarker
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import com.caldavia.sucha.ui.theme.hudCutShape
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 位置地图页。
 *
 * 在腾讯地图上显示当前定位(demo 模式显示固定演示位置);离线时显示本地科技网格占位。
 * 定位坐标为 WGS84,显示前转换为 GCJ-02。
 */
@Composable
fun LocationMapScreen(onBack: () -> Unit, demo: Boolean = false) {
    StatusBarAppearance(darkIcons = true)

    val context = LocalContext.current
    // Starts from the fix cached in LastLocation, so a previous position shows at once while the
    // effect below looks for a newer one.
    val fix = remember { mutableStateOf(LastLocation.fix) }
    // Read once here for the first frame and again in the effect. No listener is registered, so
    // the flag only changes at those two points.
    val online = remember { mutableStateOf(NetState.isOnline(context)) }
    // Stays null until onMapLoaded hands over the map. projectToAnchor returns early while it is
    // null.
    val tencentMapRef = remember { mutableStateOf<TencentMap?>(null) }
    // 定位针锚点:大头针经纬度投影到地图的像素坐标
    val anchorPx = remember { mutableStateOf<Offset?>(null) }
    val density = LocalDensity.current

    // Keyed on Unit, so it runs once each time the screen enters composition and is not restarted
    // by recomposition.
    LaunchedEffect(Unit) {
        // Demo mode forces the real map and returns before any network check or location request.
        if (demo) { online.value = true; return@LaunchedEffect }
        online.value = NetState.isOnline(context)
        // runCatching turns any exception from the location call into null, so a failed or refused
        // lookup leaves the cached fix on screen.
        val f = runCatching { Locator.currentFix(context, 6000L) }.getOrNull()
        if (f != null) {
            // Writing the state recomposes the screen with the new coordinates. The fix is also
            // saved together with the address already stored, which this screen does not change.
            fix.value = f
            LastLocation.save(f, LastLocation.address)
        }
    }

    // demo 模式下不显示真实定位
    val shownFix = if (demo) null else fix.value
    // 显示坐标:fix 是 WGS84 → 腾讯地图 GCJ-02
    val latDisplay = if (demo) 40.000126 else shownFix?.latitude ?: 34.19160
    // The if/else wraps the elvis operator, so the fixed fallback pair is used only when not in
    // demo mode and no fix exists.
    val lngDisplay = if (demo) 116.468648 else shownFix?.longitude ?: 105.21440
    // Converted on every composition. The result is captured by the map callbacks below, so they
    // project the pair from the composition that created them.
    val gcj = CoordTransform.wgs84ToGcj02(latDisplay, lngDisplay)
    // Checks run in order: demo text first, then the stored address for a real fix (with a default
    // when that address is blank), and otherwise a prompt to enable location.
    val address = when {
        demo -> "演示位置 · 示例市示例区示例路1号楼1单元"
        shownFix != null -> LastLocation.address.ifBlank { "当前位置" }
        else -> "未获取到位置 · 请开启定位权限后重试"
    }
    // Keyed on shownFix, so the clock text is taken again only when a different fix arrives, not
    // on every recomposition.
    val timeText = remember(shownFix) { SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date()) }

    Box(Modifier.fillMaxSize()) {
        TechBackground()

        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
        ) {
            SuchaTopBar(title = "位置地图", onBack = onBack)

            // ── 地图主体卡(HUD hudCutShape 切角 + 细青描边) ──
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp)
                    .padding(top = 4.dp, bottom = 8.dp)
                    .clip(hudCutShape(20.dp, 12.dp))
                    .background(Color(0xFFEAF5FF))
                    .border(1.dp, SuchaCyan.copy(alpha = 0.35f), hudCutShape(20.dp, 12.dp)),
            ) {
                // ── 底图:TencentMap 真图 / 离线 科技风伪地图 ──
                if (online.value) {
                    // Drag is turned off with scrollEnabled = false, so the camera stays centred
                    // on the converted point.
                    TencentMapView(
                        lat = gcj.first,
                        lng = gcj.second,
                        zoom = if (demo) 18f else 16.2f,
                        modifier = Modifier.fillMaxSize(),
                        showCenterMarker = true,
                        scrollEnabled = false,
                        useMercator = false,
                        onMapLoaded = { map ->
                            tencentMapRef.value = map
                            // 地图加载后延迟 450ms 再投影大头针像素坐标
                            Handler(Looper.getMainLooper()).postDelayed({
                                // postDelayed on the main looper runs this after a fixed 450 ms.
                                // If the map reference were still null by then, projectToAnchor
                                // would do nothing.
                                projectToAnchor(tencentMapRef, gcj, anchorPx)
                            }, 450)
                        },
                        onCameraChange = { projectToAnchor(tencentMapRef, gcj, anchorPx) },
                    )
                } else {
                    // Shown whenever online is false. No map is created, so the anchor is never
                    // set and the centred fallback marker is used.
                    MapOfflinePlaceholder()
                }

                // ── 定位针:锚点就绪时叠在大头针投影位置 ──
                val anchor = anchorPx.value
                // When the anchor is null (offline, before the first projection, or after failed
                // projections), the marker is instead centred in a 120 dp box.
                if (anchor != null) {
                    // The Box's top-left corner is moved up and left by 60 dp from the anchor. For
                    // example, at density 3 that is 180 px, so an anchor at (540, 900) puts the
                    // marker's corner at (360, 720). The value is truncated by toInt.
                    val offsetPx = with(density) { 60.dp.toPx() } // 定位针向上偏移,尖端指向坐标点
                    Box(
                        Modifier.offset { IntOffset((anchor.x - offsetPx).toInt(), (anchor.y - offsetPx).toInt()) },
                    ) { TechRedMarker() }
                    // demo 模式:定位针旁追加演示标注
                    if (demo) {
                        // The column is 180 dp wide and shifted left by half of that, so its
                        // centre lines up with the anchor's x. It sits 128 dp above the anchor's
                        // y.
                        val rightPx = with(density) { 90.dp.toPx() }
                        val upPx    = with(density) { 128.dp.toPx() }
                        // Holds a round initial badge over a gradient pill. It is drawn only while
                        // the anchor exists, so in demo mode offline it never appears.
                        Column(
                            Modifier
                                .offset { IntOffset((anchor.x - rightPx).toInt(), (anchor.y - upPx).toInt()) }
                                .width(180.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // 演示头像圆(单字"演")
                            Box(
                                Modifier
                                    .size(44.dp)
                                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(50))
                                    .background(Color(0xF2FFFFFF))
                                    .border(2.dp, Brush.linearGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))), androidx.compose.foundation.shape.RoundedCornerShape(50)),
                                contentAlignment = Alignment.Center,
                            ) { Text("演", color = SuchaCyanDeep, fontSize = 17.sp, fontWeight = FontWeight.Black) }
                            Spacer(Modifier.height(5.dp))
                            // 演示标签气泡 · 蓝青渐变
                            Row(
                                Modifier
                                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(50))
                                    .background(Brush.horizontalGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))))
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Box(
                                    Modifier
                                        .size(5.dp)
                                        .clip(androidx.compose.foundation.shape.RoundedCornerShape(50))
                                        .background(Color.White),
                                )
                                Spacer(Modifier.width(5.dp))
                                Text(
                                    "定位演示 · 100****0000",
                                    color = Color.White,
                                    fontSize = 9.5.sp,
                                    fontWeight = FontWeight.Black,
                                    fontFamily = FontFamily.Monospace,
                                )
                            }
                        }
                    }
                } else {
                    // 锚点未就绪:地图区中心主标注
                    Box(
                        Modifier
                            .align(Alignment.Center)
                            .size(120.dp),
                    ) { TechRedMarker() }
                }

                // ── 顶部 HUD 坐标条 ──
                Column(
                    Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .padding(10.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xE6FFFFFF))
                        .border(0.8.dp, SuchaCyan.copy(alpha = 0.22f), RoundedCornerShape(16.dp))
                        .drawBehind {
                            // 科技角标:左上角与右下角的 L 形线
                            val cut = 10.dp.toPx()
                            // s is the stroke width, m insets the lines so they sit inside the 0.8
                            // dp border, and cut is each arm's length.
                            val s = 1.2.dp.toPx()
                            val m = 1.dp.toPx()
                            val blue = Color(0x8C0A84FF)
                            val cyan = Color(0x8C00BFDF)
                            // Two lines from the same inset point form an L in the top-left
                            // corner. The next two mirror it from the bottom-right corner.
                            drawLine(blue, Offset(m, m), Offset(m + cut, m), s)
                            drawLine(blue, Offset(m, m), Offset(m, m + cut), s)
                            drawLine(cyan, Offset(size.width - m, size.height - m), Offset(size.width - m - cut, size.height - m), s)
                            drawLine(cyan, Offset(size.width - m, size.height - m), Offset(size.width - m, size.height - m - cut), s)
                        }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                ) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "HUD // GEO.MAP",
                            color = SuchaCyanDeep.copy(alpha = 0.80f),
                            fontSize = 9.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 1.6.sp,
                        )
                        Spacer(Modifier.weight(1f))
                        // Only the online flag picks this text. The zoom shown is a fixed string
                        // and is not taken from the zoom passed to the map.
                        Text(
                            if (online.value) "TENCENT · Z16.2" else "OFFLINE · LOCAL",
                            color = SuchaSubText.copy(alpha = 0.7f),
                            fontSize = 9.5.sp,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 1.1.sp,
                        )
                    }
                    Spacer(Modifier.height(7.dp))
                    // pin + 地址 + 状态徽标行
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        MapPinGlyph(color = SuchaCyanDeep, pinSize = 20.dp)
                        Spacer(Modifier.width(6.dp))
                        Column(Modifier.weight(1f)) {
                            Text(
                                address,
                                color = SuchaText,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 19.5.sp,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Prints latDisplay and lngDisplay before the GCJ-02 conversion, so
                            // the figures are the WGS84 values, not the coordinates given to the
                            // map.
                            Text(
                                "WGS84 %.5f, %.5f · 更新 %s".format(latDisplay, lngDisplay, timeText),
                                color = SuchaSubText,
                                fontSize = 9.5.sp,
                                fontFamily = FontFamily.Monospace,
                            )
                            // 距离与后缀拼在同一行文本中
                            val distanceText = rememberRealDistanceText(latDisplay, lngDisplay)
                            // When the distance helper returns null, a placeholder with dashes is
                            // shown instead of the distance.
                            val locText = if (distanceText != null) "${distanceText} · 演示账号位置" else "距您 --"
                            Text(
                                locText,
                                color = SuchaCyanDeep.copy(alpha = 0.90f),
                                fontSize = 11.5.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 16.sp,
                                maxLines = 2,
                            )
                        }
                        // 状态徽标
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(50))
                                .background(accentColor(shownFix).copy(alpha = 0.10f))
                                .border(0.7.dp, accentColor(shownFix).copy(alpha = 0.35f), RoundedCornerShape(50))
                                .padding(horizontal = 8.dp, vertical = 3.dp),
                        ) {
                            // Turns green only when a real fix is shown. Demo mode always reads as
                            // still locating because shownFix is null there.
                            Text(
                                if (shownFix != null) "真实位置" else "定位中",
                                color = if (shownFix != null) SuchaGreen else SuchaCyanDeep,
                                fontSize = 10.5.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }

                // ── 底部操作条:左提示 + 完成按钮 ──
                Row(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(10.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color(0xCCFFFFFF))
                        .border(0.7.dp, SuchaCyan.copy(alpha = 0.18f), RoundedCornerShape(14.dp))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight lets the hint column take all the width the done button leaves
                    // free.
                    Column(Modifier.weight(1f)) {
                        Text(
                            "DRAG / PINCH",
                            color = SuchaCyanDeep.copy(alpha = 0.72f),
                            fontSize = 9.5.sp,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 1.4.sp,
                        )
                        Spacer(Modifier.height(1.dp))
                        Text("可拖动/缩放地图查看周边", color = SuchaSubText, fontSize = 11.5.sp)
                    }
                    // 完成按钮
                    Box(
                                Modifier
                                    .clip(RoundedCornerShape(50))
                                    .background(Brush.linearGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))))
                                    .clickable(onClick = onBack)
                                    .padding(horizontal = 12.dp, vertical = 5.dp),
                            ) {
                                Text("完成", color = Color(0xFFFFFFFF), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            }
                }
            }

            // The navigation bar inset is added first, so the 4 dp gap sits above the system bar
            // and is not covered by it.
            Spacer(Modifier.navigationBarsPadding().height(4.dp))
        }
    }
}

@Composable
private fun MapOfflinePlaceholder() {
    // 离线降级:淡蓝渐变 + 青色科技网格 + 中心同心圆
    Canvas(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFF4FAFF), Color(0xFFE3F1FB)))),
    ) {
        // The grid spacing is converted from dp, so the grid keeps the same physical size at any
        // density.
        val step = 32.dp.toPx()
        val line = SuchaCyan.copy(alpha = 0.08f)
        var x = 0f
        // Lines start at 0 and stop once x reaches the width, so there is no line on the right
        // edge when the width is an exact multiple of step. The horizontal loop below works the
        // same way.
        while (x < size.width) { drawLine(line, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f); x += step }
        var y = 0f
        while (y < size.height) { drawLine(line, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f); y += step }
        // 中心同心圆
        val cx = size.width / 2; val cy = size.height / 2
        // Both radii scale with the shorter side. For example, a 300 × 500 px canvas gives radii
        // of 90 px and 66 px.
        drawCircle(SuchaCyan.copy(alpha = 0.2f), radius = size.minDimension * 0.3f, center = Offset(cx, cy), style = Stroke(width = 1.dp.toPx()))
        drawCircle(SuchaCyan.copy(alpha = 0.14f), radius = size.minDimension * 0.22f, center = Offset(cx, cy), style = Stroke(width = 1.dp.toPx()))
    }
}

/** 定位针图标:发光外晕 + 圆环 + 中心点 + 底部指向尖。 */
@Composable
private fun MapPinGlyph(
    modifier: Modifier = Modifier,
    color: Color = Color(0xFF0A6FD6),
    pinSize: Dp = 20.dp,
) {
    Canvas(modifier.size(pinSize)) {
        // Returns before drawing when a side is zero, which happens when pinSize is zero or the
        // layout gives no space.
        if (size.width <= 0f || size.height <= 0f) return@Canvas
        val w = size.width; val h = size.height
        val cx = w / 2f
        // All parts scale from the width. For example, a 60 px square gives cx = 30, r = 18 and a
        // ring centre at y = 20.4. The halo radius of 34.2 px is wider than the canvas half-width.
        val r = w * 0.30f
        val cyCenter = h * 0.34f
        val sw = 1.4.dp.toPx()
        // 发光外晕
        drawCircle(color.copy(alpha = 0.14f), radius = r * 1.9f, center = Offset(cx, cyCenter))
        // 外圈环
        drawCircle(color, radius = r, center = Offset(cx, cyCenter), style = Stroke(width = sw))
        // 中心点
        drawCircle(color, radius = r * 0.34f, center = Offset(cx, cyCenter))
        // 底部指向尖
        val tip = Path().apply {
            // The open path is a V. With the 60 px example it runs from (15.24, 30.84) down to
            // (30, 55.2) and back up to (44.76, 30.84), and it is stroked, not filled.
            moveTo(cx - r * 0.82f, cyCenter + r * 0.58f)
            lineTo(cx, h * 0.92f)
            lineTo(cx + r * 0.82f, cyCenter + r * 0.58f)
        }
        drawPath(tip, color, style = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/** 把大头针经纬度投影到地图像素坐标;地图未就绪时不处理。 */
private fun projectToAnchor(
    tencentMapRef: MutableState<TencentMap?>,
    gcj: Pair<Double, Double>,
    anchorPx: MutableState<Offset?>,
) {
    // Returns without touching the anchor while no map is loaded, so an older anchor, if there is
    // one, stays in place.
    val map = tencentMapRef.value ?: return
    // Any exception thrown while projecting is discarded, which leaves the previous anchor, or
    // null, unchanged.
    runCatching {
        // Uses the map's current projection, so each camera change moves the marker to wherever
        // the point now appears on screen.
        val point = map.projection.toScreenLocation(LatLng(gcj.first, gcj.second))
        anchorPx.value = Offset(point.x.toFloat(), point.y.toFloat())
    }
}

/**
 * Gives the badge its green background and border when a fix is shown and cyan otherwise. The
 * badge text colour is picked on its own.
 */
private fun accentColor(fix: LocationFix?): Color = if (fix != null) SuchaGreen else SuchaCyan
