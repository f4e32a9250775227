/*
 * Shows a compass screen that turns an image against the device heading, and a style picker that
 * lists compass images from the server. Both screens fetch the same URL list through
 * Map2Api.service.compassList(). The picker saves the chosen URL with Map2Prefs.setCompassImage,
 * and the compass screen reads Map2Prefs.compassImage when it first composes. If nothing is saved,
 * the compass screen falls back to the first server URL and then to a bundled asset. Heading flows
 * from a sensor listener into one float state that drives the rotation, the degree readout and the
 * nearest-direction label, while size, alpha and lock stay in local, unsaved UI state.
 */
package com.caldavia.sucha.ui.map2

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Map2Api
import com.caldavia.sucha.core.net.Map2Prefs
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.tech.HudCorners
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Bundled image drawn whenever the compass URL is blank, meaning nothing was saved in prefs and
 * the server list did not supply one.
 */
private const val COMPASS_FALLBACK_ASSET = "static/map/luopanImg.png"

/**
 * Compass page; the header, tool row and footnote wrap a circular stage whose inner image is
 * scaled, faded and rotated from the state below.
 */
@Composable
fun Map2CompassScreen(onBack: () -> Unit, onOpenStyles: () -> Unit) {
    StatusBarAppearance(true)
    val context = LocalContext.current
    // Heading in degrees; the rotation-vector path normalizes it to 0 up to 360, and the
    // orientation path copies the sensor value as given.
    val heading = remember { mutableFloatStateOf(0f) }
    // remember keeps the value read on first composition, so a later prefs change shows here only
    // if this composable is created again.
    val compassImage = remember { mutableStateOf(Map2Prefs.compassImage(context)) }
    val styleCount = remember { mutableStateOf(0) }
    // Percent of the circle's width used by the image; 70 becomes a 0.7 width fraction where the
    // inner box is sized.
    val sizeScale = remember { mutableFloatStateOf(70f) }
    val alpha = remember { mutableFloatStateOf(1f) }
    var spinning by remember { mutableStateOf(true) }
    var showSize by remember { mutableStateOf(false) }
    var showAlpha by remember { mutableStateOf(false) }
    var sensorAvailable by remember { mutableStateOf(true) }
    val loading = remember { mutableStateOf(false) }
    // Keyed on Unit, so it fetches once per entry. When logged out it skips the fetch, styleCount
    // stays 0 and the footnote names the default image. A failed call is swallowed by runCatching,
    // so loading is still cleared.
    LaunchedEffect(Unit) {
        if (!Session.isLoggedIn) return@LaunchedEffect
        loading.value = true
        runCatching { Map2Api.service.compassList() }.onSuccess { resp ->
            val list = resp.data.orEmpty()
            styleCount.value = list.size
            // Fills in only when no image was saved, and the value is not written back to prefs.
            if (compassImage.value.isBlank() && list.isNotEmpty()) compassImage.value = list.first()
        }
        loading.value = false
    }

    // Registers the listener once and unregisters it in onDispose, so the sensor stops when the
    // screen leaves composition.
    DisposableEffect(Unit) {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val rotation = manager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        val orientationSensor = manager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        // Either sensor is enough to mark the sensor as available; the rotation vector is
        // preferred when both exist.
        if (manager != null && (rotation != null || orientationSensor != null)) {
            // Scratch arrays are shared by every event, so onSensorChanged allocates nothing per
            // reading.
            val matrix = FloatArray(9)
            val orientation = FloatArray(3)
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    when (event.sensor.type) {
                        Sensor.TYPE_ROTATION_VECTOR -> {
                            SensorManager.getRotationMatrixFromVector(matrix, event.values)
                            // getOrientation gives azimuth in radians from -π to π; adding 360
                            // after converting wraps negatives, e.g. -0.5 rad → -28.6° → 331.4°.
                            heading.floatValue = ((SensorManager.getOrientation(matrix, orientation)[0] * (180f / PI)).toFloat() + 360f) % 360f
                        }
                        Sensor.TYPE_ORIENTATION -> {
                            // Copies values[0] straight into heading, with no conversion or
                            // normalization.
                            heading.floatValue = event.values[0]
                        }
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
            }
            // Only one sensor is registered, so the listener receives just one of the two event
            // types.
            if (rotation != null) {
                manager.registerListener(listener, rotation, SensorManager.SENSOR_DELAY_UI)
            } else if (orientationSensor != null) {
                manager.registerListener(listener, orientationSensor, SensorManager.SENSOR_DELAY_UI)
            }
            onDispose { manager.unregisterListener(listener) }
        } else {
            // Heading then stays 0, so the image is drawn unrotated and the pill reads NO SENSOR.
            sensorAvailable = false
            onDispose {}
        }
    }

    // Eight labels at 45° steps, starting from 0°.
    val directions = listOf("北" to 0f, "东北" to 45f, "东" to 90f, "东南" to 135f, "南" to 180f, "西南" to 225f, "西" to 270f, "西北" to 315f)
    // Wrapped angular distance. With heading 350 the 0° entry scores abs((350+540)%360-180)=10 and
    // the 315° entry scores 35, so 0° wins. The "北" fallback applies only to an empty list, and
    // this literal list is never empty.
    val nearest = directions.minByOrNull { (_, deg) ->
        abs((heading.floatValue - deg + 540f) % 360f - 180f)
    }?.first ?: "北"

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            Map2Header("罗盘", "MAP.COMPASS", onBack, trailing = {
                StatusPill(if (sensorAvailable) "SENSOR ON" else "NO SENSOR", Modifier, if (sensorAvailable) SuchaGreen else SuchaCyanDeep, sensorAvailable)
            })

            // While loading, the whole else branch is hidden, including the tool row and footnote,
            // and only the spinner shows.
            if (loading.value) {
                Box(Modifier.weight(1f).fillMaxWidth()) { LoadingView("罗盘样式加载中…") }
            } else { Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(10.dp))
                Text("将手机平放，罗盘随方位实时旋转", color = SuchaGrayText, fontSize = 11.5.sp)
                Spacer(Modifier.height(14.dp))

                // Compass display (decorative + HUD frame + rotating image)
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.78f)
                        .aspectRatio(1f)
                        .clip(CircleShape)
                        .background(Brush.radialGradient(listOf(androidx.compose.ui.graphics.Color.White, androidx.compose.ui.graphics.Color(0xFFEAF4FB))))
                        .border(1.dp, SuchaCyan.copy(alpha = 0.28f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // Rotating by the negative heading turns the image opposite to the phone, e.g.
                    // heading 90 rotates it -90°. Locking uses 0 but leaves size and alpha
                    // applied.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(sizeScale.floatValue / 100f)
                            .aspectRatio(1f)
                            .alpha(alpha.floatValue)
                            .rotate(if (spinning) -heading.floatValue else 0f)
                    ) {
                        // A non-blank URL is loaded over the network by Coil; otherwise the
                        // bundled asset is used.
                        if (compassImage.value.isNotBlank()) {
                            AsyncImage(model = compassImage.value, contentDescription = "罗盘", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                        } else {
                            AssetImage(COMPASS_FALLBACK_ASSET, Modifier.fillMaxSize())
                        }
                    }
                    HudCorners(SuchaCyan.copy(alpha = 0.42f), length = 18.dp, stroke = 1.2.dp, inset = 10.dp)
                }
                Spacer(Modifier.height(16.dp))
                // headline
                Row(verticalAlignment = Alignment.Bottom) {
                    // Integer readout of the same heading that drives the rotation; it keeps
                    // updating even while rotation is locked.
                    Text("${heading.floatValue.roundToInt()}°", color = SuchaCyanDeep, fontSize = 34.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    Spacer(Modifier.width(10.dp))
                    Text(nearest, color = SuchaText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 5.dp))
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    if (spinning) "陀螺仪旋转中 · 点击「锁定」可固定方向" else "方向已锁定 · 点击「旋转」恢复随动",
                    color = SuchaGrayText, fontSize = 10.5.sp
                )
                // Without a sensor the page still renders every style and tool; only the orange
                // notice is added.
                if (!sensorAvailable) {
                    Spacer(Modifier.height(6.dp))
                    Text("该设备不支持方向传感器，仅展示样式", color = SuchaOrange, fontSize = 10.5.sp)
                }
                if (showSize) {
                    Spacer(Modifier.height(12.dp))
                    Column(Modifier.fillMaxWidth().padding(horizontal = 34.dp)) {
                        Text("大小 ${sizeScale.floatValue.roundToInt()}", color = SuchaSubText, fontSize = 11.sp)
                        // Slider bounds keep the image between 20% and 100% of the circle's width.
                        Slider(value = sizeScale.floatValue, onValueChange = { sizeScale.floatValue = it }, valueRange = 20f..100f, colors = SliderDefaults.colors(thumbColor = SuchaCyan, activeTrackColor = SuchaCyan))
                    }
                }
                if (showAlpha) {
                    Spacer(Modifier.height(12.dp))
                    Column(Modifier.fillMaxWidth().padding(horizontal = 34.dp)) {
                        Text("透明度 ${(alpha.floatValue * 100).roundToInt()}%", color = SuchaSubText, fontSize = 11.sp)
                        // The lower bound of 0.1 keeps the image from vanishing; the label shows
                        // percent, e.g. 0.35 → 35%.
                        Slider(value = alpha.floatValue, onValueChange = { alpha.floatValue = it }, valueRange = 0.1f..1f, colors = SliderDefaults.colors(thumbColor = SuchaCyan, activeTrackColor = SuchaCyan))
                    }
                }
                Spacer(Modifier.height(18.dp))
            }
                // Placed after the scrolling column, so the tools stay below the scroll area
                // rather than scrolling with it.
                Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 14.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                    CompassTool("切换", "STYLE", onOpenStyles)
                    // The size and alpha panels exclude each other: opening one closes the other,
                    // and closing does not open the other.
                    CompassTool("大小", "SIZE") { showSize = !showSize; if (showSize) showAlpha = false }
                    CompassTool("透明度", "ALPHA") { showAlpha = !showAlpha; if (showAlpha) showSize = false }
                    // Locking only freezes the image; the sensor stays registered, so the degrees
                    // and direction label keep changing.
                    CompassTool(if (spinning) "锁定" else "旋转", "GYRO") { spinning = !spinning }
                }
                Map2Footnote(
                    "罗盘样式来自 GET /api/location/getCompassList（当前 ${if (styleCount.value > 0) "${styleCount.value} 款" else "默认图"}）；方位角由系统方向传感器实时计算，不做网络请求。",
                    Modifier.padding(horizontal = 18.dp)
                )
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Tool tile: a 50dp cut-corner box showing the label's first two characters, with the full label
 * and tag below. Only the box handles clicks.
 */
@Composable
private fun CompassTool(label: String, tag: String, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier
                .size(50.dp)
                .clip(cutCornerShape(12.dp, 5.dp))
                .background(Brush.verticalGradient(listOf(androidx.compose.ui.graphics.Color.White, androidx.compose.ui.graphics.Color(0xFFEAF4FB))))
                .border(1.dp, Brush.linearGradient(listOf(SuchaCyan.copy(alpha = 0.42f), SuchaCyan.copy(alpha = 0.12f))), cutCornerShape(12.dp, 5.dp))
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) { Text(label.take(2), color = SuchaCyanDeep, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.height(4.dp))
        Text(label, color = SuchaText, fontSize = 11.sp)
        Text(tag, color = SuchaGrayText, fontSize = 9.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 0.8.sp)
    }
}

// ---------- 罗盘样式 ----------

@Composable
fun Map2CompassStyleScreen(onBack: () -> Unit) {
    // Style picker, a two-column grid of server images where tapping one saves it and leaves the
    // screen.
    StatusBarAppearance(true)
    val context = LocalContext.current
    // Tri-state list: null means loading, empty means failed or no styles, and non-empty fills the
    // grid.
    val styles = remember { mutableStateOf<List<String>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Seeded from prefs, so the saved style is highlighted on entry.
    var selected by remember { mutableStateOf(Map2Prefs.compassImage(context)) }
    // Retry counter used as the effect key; incrementing it relaunches the load.
    val retry = remember { mutableIntStateOf(0) }

    // A logged-out user gets an empty list plus an error, which shows a reload button. Retrying
    // hits this same check until the session changes.
    LaunchedEffect(retry.intValue) {
        if (!Session.isLoggedIn) {
            styles.value = emptyList()
            error.value = "请先登录后查看罗盘样式"
            return@LaunchedEffect
        }
        // Resetting to null brings the spinner back on each retry before the request finishes.
        styles.value = null
        loadCompassStyles(error, styles)
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            Map2Header("罗盘样式", "MAP.COMPASS.STYLE", onBack, trailing = {
                val list = styles.value
                if (list != null) Text("${list.size} 款", color = SuchaCyanDeep, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            })
            val list = styles.value
            if (list == null) {
                Box(Modifier.weight(1f).fillMaxWidth()) { LoadingView("样式加载中…") }
            } else if (list.isEmpty()) {
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    // The reload button and its action are passed only when an error exists; an
                    // empty list from a successful load shows a hint without a retry.
                    Map2EmptyHint(
                        error.value ?: "暂无罗盘样式",
                        if (error.value != null) "请检查登录状态与网络后重试" else "后端尚未配置罗盘样式图",
                        "static/map/luopan.png",
                        if (error.value != null) "重新加载" else null,
                        if (error.value != null) ({ retry.intValue += 1 }) else null
                    )
                }
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(18.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Selection is matched by exact URL string, so duplicate URLs would all show
                    // as selected.
                    itemsIndexed(list) { index, url ->
                        val isSelected = url == selected
                        // A tap updates the highlight, persists the URL, then calls onBack at
                        // once. The compass screen reads prefs only when it composes anew, so
                        // whether the choice shows there depends on that.
                        Column(Modifier.clip(cutCornerShape(14.dp, 6.dp)).background(androidx.compose.ui.graphics.Color.White).border(if (isSelected) 2.dp else 1.dp, if (isSelected) SuchaCyan else Map2Line, cutCornerShape(14.dp, 6.dp)).clickable {
                            selected = url
                            Map2Prefs.setCompassImage(context, url)
                            onBack()
                        }.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Box(Modifier.fillMaxWidth().aspectRatio(1f).clip(cutCornerShape(12.dp, 5.dp)).background(androidx.compose.ui.graphics.Color(0xFFF4FBFF)), contentAlignment = Alignment.Center) {
                                AsyncImage(model = url, contentDescription = "罗盘样式", modifier = Modifier.fillMaxSize().padding(8.dp), contentScale = ContentScale.Fit)
                            }
                            Spacer(Modifier.height(6.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Label uses a 1-based index, so the first item reads as style 1.
                                Text("样式 ${index + 1}", color = SuchaText, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                                if (isSelected) Text("当前", color = SuchaCyan, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                            }
                            Text(if (isSelected) "SELECTED" else "TAP TO USE", color = if (isSelected) SuchaCyan else SuchaGrayText, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                        }
                    }
                }
            }
            // Footnote shown under every state of the list: loading, empty and filled.
            Map2Footnote("样式图来自 GET /api/location/getCompassList；选择后保存在本机，返回罗盘页立即生效。", Modifier.padding(horizontal = 18.dp))
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Clears the error first, so a successful retry drops the old message. Null data becomes an empty
 * list without an error, and a failure sets an empty list plus the exception message or a fixed
 * fallback text.
 */
private suspend fun loadCompassStyles(error: MutableState<String?>, styles: MutableState<List<String>?>) {
    error.value = null
    runCatching { Map2Api.service.compassList() }.onSuccess { resp ->
        styles.value = resp.data ?: emptyList()
    }.onFailure { e ->
        styles.value = emptyList()
        error.value = e.message ?: "样式加载失败"
    }
}
