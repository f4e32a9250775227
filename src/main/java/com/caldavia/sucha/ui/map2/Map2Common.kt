/*
 * Supplies the map2 screens with one shared current-location source plus a set of common Compose
 * widgets and formatting helpers. rememberMap2Fix keeps fix, address, loading flag and error text
 * in remembered states that start from LastLocation. A LaunchedEffect then either asks for
 * location permission or calls doLocate. onMapResult turns a permission result map into a doLocate
 * call or an error message. doLocate writes every state from a coroutine and saves a successful
 * fix back to LastLocation, so later screens start from it. The other composables draw headers,
 * cards, rows, tags and hints in one cyan palette, and the top-level functions format coordinates,
 * time, distance, area and phone numbers.
 */
package com.caldavia.sucha.ui.map2

import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.loc.AddressResolver
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.loc.LastLocation
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.tech.HudCorners
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 火星高德2 各功能页的公用 UI 组件（统一科技风）。
 *
 *  - 顶栏：圆形返回按钮 + 标题 + 等宽副标 + 底部青线
 *  - 主体：浅雾渐变卡片 + 科技四角
 *  - 主色 SuchaCyan(霓虹青) + SuchaCyanDeep(深青)
 */

// ── 共享定位：进入页面自动获取当前地址 ──

/** 进入页面自动定位（已申请权限则自动拉取；否则弹系统权限框）。 */
@Composable
fun rememberMap2Fix(autoLocate: Boolean = true): Map2FixState {
    // The context, scope and four states are captured by both the permission callback and the
    // refresh lambda, so all of them write to the same state objects.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeding from LastLocation lets a screen opened after an earlier successful fix show it at
    // once, and the effect below then skips locating.
    val fixState = remember { mutableStateOf<LocationFix?>(LastLocation.fix) }
    val addrState = remember { mutableStateOf(LastLocation.address) }
    val loadingState = remember { mutableStateOf(false) }
    val errState = remember { mutableStateOf<String?>(null) }

    // The launcher must be created unconditionally during composition, before the effect that may
    // launch it.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        MapResultCallback(scope, loadingState, errState, ctx, fixState, addrState)
    )

    // Keyed on autoLocate, so the effect runs once on entry and again only if that argument
    // changes.
    LaunchedEffect(autoLocate) {
        if (!autoLocate) {
            return@LaunchedEffect
        }
        // A cached or already obtained fix ends the effect, so auto-location does not repeat on
        // recomposition; refresh is the way to force a new fix.
        if (fixState.value != null) {
            return@LaunchedEffect
        }
        loadingState.value = true
        // Loading is reset before the permission dialog opens, so the screen does not show a
        // spinner while the user decides.
        if (!Locator.hasPermission(ctx)) {
            loadingState.value = false
            // Both fine and coarse are requested; onMapResult proceeds if either one is granted.
            launcher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            doLocate(scope, loadingState, errState, ctx, fixState, addrState)
        }
    }

    // Reading each .value here subscribes the caller to those states, so every write in doLocate
    // recomposes it with a fresh snapshot. refresh calls doLocate directly, without the cached-fix
    // check or a permission request.
    return Map2FixState(
        fix = fixState.value,
        address = addrState.value,
        loading = loadingState.value,
        error = errState.value
    ) { doLocate(scope, loadingState, errState, ctx, fixState, addrState) }
}

/** 定位权限结果：任一权限获准即定位，否则提示未授权。 */
@Suppress("UNCHECKED_CAST")
internal fun onMapResult(
    scope: CoroutineScope,
    loadingState: MutableState<*>,
    errState: MutableState<*>,
    ctx: Context,
    fixState: MutableState<*>,
    addrState: MutableState<*>,
    result: Map<*, *>
) {
    // Any granted entry is enough, so coarse-only access still locates. An empty result map has no
    // true value and takes the error branch. The casts are unchecked, so callers must pass the
    // very state objects rememberMap2Fix creates; a mismatched type would only fail later where a
    // value is read.
    if (result.values.any { it == true }) {
        doLocate(
            scope,
            loadingState as MutableState<Boolean>,
            errState as MutableState<String?>,
            ctx,
            fixState as MutableState<LocationFix?>,
            addrState as MutableState<String>
        )
    } else {
        (errState as MutableState<String?>).value = "未授权定位权限，无法获取当前位置"
    }
}

/** 当前位置状态：定位结果、地址、是否定位中、错误文案；[refresh] 重新定位。 */
data class Map2FixState(
    val fix: LocationFix?,
    val address: String,
    val loading: Boolean,
    val error: String?,
    val refresh: () -> Unit
)

/** 列表 / 卡片的浅青分隔线色 */
val Map2Line = SuchaCyan.copy(alpha = 0.18f)

/**
 * Does all location work for both the automatic and the manual path; callers are expected to have
 * checked or obtained permission first.
 */
private fun doLocate(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    errState: MutableState<String?>,
    ctx: Context,
    fixState: MutableState<LocationFix?>,
    addrState: MutableState<String>
) {
    /**
     * The coroutine runs in the scope from rememberCoroutineScope, so it is cancelled when the
     * calling composable leaves composition.
     */
    scope.launch {
        loadingState.value = true
        // The old error is cleared first so a retry does not keep showing the previous failure
        // text while it runs.
        errState.value = null
        // runCatching turns any thrown exception into null, so a thrown failure and a null result
        // both take the same error branch below.
        val fix = runCatching { Locator.currentFix(ctx, 8_000L) }.getOrNull()
        if (fix == null) {
            // Prefers Locator's own status text and falls back to the fixed message only when that
            // is null.
            errState.value = Locator.lastStatusText ?: "定位失败，请开启定位权限"
            loadingState.value = false
            return@launch
        }
        // The fix is published before the address lookup, so coordinates can appear while loading
        // is still true.
        fixState.value = fix
        val addr = runCatching { AddressResolver.resolve(ctx, fix) }.getOrNull()
        // A failed or null address lookup becomes an empty string; the fix is still kept and
        // saved, so only the address line is blank.
        addrState.value = addr ?: ""
        // 保存最近一次定位结果
        LastLocation.save(fix, addr ?: "")
        // Loading turns false only after both lookups finish.
        loadingState.value = false
    }
}

// ── 顶栏：圆形返回按钮 + 标题 + 等宽副标 ──

@Composable
fun Map2Header(
    title: String,
    code: String,
    onBack: () -> Unit,
    trailing: (@Composable () -> Unit)? = null
) {
    // 浅雾背景 → 深色状态栏图标
    StatusBarAppearance(darkIcons = true)
    // statusBarsPadding keeps the header below the system status bar, whose icons were set dark
    // just above.
    Column(Modifier.fillMaxWidth().statusBarsPadding()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 14.dp, end = 18.dp, top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // 玻璃圆按钮（浅雾 + 青描边）
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(50))
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(0xFFFFFFFF), Color(0xFFF2F9FE))
                        )
                    )
                    .border(
                        1.dp,
                        Brush.linearGradient(
                            listOf(
                                SuchaCyan.copy(alpha = 0.45f),
                                SuchaCyan.copy(alpha = 0.12f)
                            )
                        ),
                        RoundedCornerShape(50)
                    )
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                // The auto-mirrored arrow flips for right-to-left layouts, and the text doubles as
                // the icon's accessibility description.
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "返回", Modifier.size(24.dp), tint = SuchaCyanDeep)
            }
            Spacer(Modifier.width(10.dp))
            // The weight fills the remaining width, which pushes trailing to the far end of the
            // row.
            Column(Modifier.weight(1f)) {
                Text(
                    title,
                    color = SuchaText,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                    maxLines = 1
                )
                Spacer(Modifier.height(1.dp))
                // 等宽科技副标
                Text(
                    code,
                    color = SuchaCyanDeep.copy(alpha = 0.66f),
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 2.sp,
                    maxLines = 1
                )
            }
            // With no trailing content the title column still takes all remaining width, so the
            // layout does not shift.
            if (trailing != null) {
                trailing()
            }
        }
        Spacer(Modifier.height(8.dp))
        // Padding comes before background, so the 0.8dp gradient line is drawn 18dp in from each
        // side and fades to transparent at both ends.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.8.dp)
                .padding(horizontal = 18.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, SuchaCyan.copy(alpha = 0.34f), Color.Transparent)
                    )
                )
        )
        Spacer(Modifier.height(4.dp))
    }
}

// ── 卡片：圆角 + 浅雾渐变 + 青描边 + 科技四角 ──

@Composable
fun Map2GlassCard(
    modifier: Modifier = Modifier,
    radius: Dp = 16.dp,
    contentPadding: Dp = 14.dp,
    accent: Color = SuchaCyan,
    hudCorners: Boolean = true,
    onClick: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit
) {
    // The same shape is used for clip and border, so the border follows the clipped corners.
    val shape = RoundedCornerShape(radius)
    // The caller's modifier is applied before clip and background, so any size or outer padding it
    // sets lies outside the card's shape.
    val base = if (onClick != null) modifier.clickable(onClick = onClick) else modifier
    Box(
        modifier = base
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xF7FFFFFF), Color(0xECF2F9FE))
                )
            )
            .border(
                0.9.dp,
                Brush.linearGradient(
                    listOf(
                        accent.copy(alpha = 0.34f),
                        accent.copy(alpha = 0.10f)
                    )
                ),
                shape
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Content gets its own padded Box, so contentPadding insets only the content while the
        // corner marks stay at the card edge.
        Box(Modifier.padding(contentPadding), contentAlignment = Alignment.TopStart) { content() }
        // Corner marks are drawn after the content, so they sit on top of it, and they always use
        // SuchaCyan rather than accent.
        if (hudCorners) {
            HudCorners(SuchaCyan.copy(alpha = 0.42f), 14.dp, Modifier, 1.dp, 1.dp)
        }
    }
}

// ── 信息行：标签 + 值（可选等宽） ──

@Composable
fun Map2InfoRow(
    label: String,
    value: String,
    valueColor: Color = SuchaText,
    monospace: Boolean = false,
    modifier: Modifier = Modifier
) {
    Row(
        modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The fixed 78dp label width lines up values in one column across stacked rows; longer
        // labels wrap inside that width.
        Text(label, color = SuchaGrayText, fontSize = 12.sp, modifier = Modifier.width(78.dp))
        // A blank or whitespace-only value shows a dash instead of an empty cell, and weight lets
        // long values wrap in the space that remains.
        Text(
            value.ifBlank { "—" },
            color = valueColor,
            fontSize = 12.5.sp,
            fontFamily = if (monospace) FontFamily.Monospace else FontFamily.Default,
            fontWeight = if (monospace) FontWeight.Medium else FontWeight.Normal,
            modifier = Modifier.weight(1f),
            lineHeight = 17.sp
        )
    }
}

// ── 状态徽章（等宽小字） ──

@Composable
fun Map2Tag(text: String, color: Color = SuchaCyanDeep) {
    // The fill at 10% alpha and border at 30% alpha are both derived from the one color, so a tag
    // in any hue keeps the same contrast.
    val shape = cutCornerShape(6.dp, 3.dp)
    Box(
        Modifier
            .clip(shape)
            .background(color.copy(alpha = 0.10f))
            .border(0.7.dp, color.copy(alpha = 0.30f), shape)
            .padding(horizontal = 8.dp, vertical = 3.dp)
    ) { Text(text, color = color, fontSize = 10.sp, fontFamily = FontFamily.Monospace) }
}

// ── 空页提示：插画 + 引导语 + 行动按钮 ──

@Composable
fun Map2EmptyHint(
    title: String,
    sub: String = "",
    image: String? = null,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    Column(
        modifier.fillMaxWidth().padding(horizontal = 30.dp, vertical = 26.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Null and blank paths are both skipped, along with the spacing under the image.
        if (!image.isNullOrBlank()) {
            com.caldavia.sucha.ui.common.AssetImage(path = image, modifier = Modifier.size(54.dp))
            Spacer(Modifier.height(12.dp))
        }
        Text(
            title,
            color = SuchaSubText,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        if (sub.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                sub,
                color = SuchaGrayText,
                fontSize = 11.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp
            )
        }
        // The button appears only when both the text and the handler are given; either one alone
        // renders nothing.
        if (actionText != null && onAction != null) {
            Spacer(Modifier.height(14.dp))
            Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(
                        Brush.horizontalGradient(
                            listOf(SuchaCyan, Color(0xFF00BFDF))
                        )
                    )
                    .clickable(onClick = onAction)
                    .padding(horizontal = 22.dp, vertical = 9.dp)
            ) { Text(actionText, color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold) }
        }
    }
}

// ── 次要说明文字（淡灰色） ──

@Composable
fun Map2Footnote(text: String, modifier: Modifier = Modifier) {
    // Top alignment with a 5dp top pad puts the dot level with the first line of a wrapping note,
    // not its vertical centre.
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        Box(
            modifier = Modifier
                .padding(top = 5.dp)
                .size(3.dp)
                .clip(RoundedCornerShape(50))
                .background(SuchaGrayText.copy(alpha = 0.55f))
        )
        Spacer(Modifier.width(6.dp))
        Text(text, color = SuchaGrayText, fontSize = 10.5.sp, lineHeight = 15.sp)
    }
}

// ── 底部留白（统一） ──

@Composable
fun Map2BottomSpace(height: Dp = 18.dp) {
    // Shared default height so list endings match across screens.
    Spacer(Modifier.height(height))
}

// ── 工具函数 ──

fun map2FmtCoord(v: Double): String = if (v.isNaN()) "—" else "%.6f".format(Locale.US, v)

/**
 * A new formatter is built on each call, using the device locale and the current wall-clock time.
 */
fun map2NowTime(): String = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())

/** 手机号中间 4 位打码 */
fun map2MaskPhone(phone: String): String {
    val p = phone.trim()
    return if (p.length < 7) p else p.substring(0, 3) + "****" + p.substring(p.length - 4)
}

/** WGS→GCJ（高德用 GCJ-02） */
fun map2Gcj(lat: Double, lon: Double): Pair<Double, Double> = CoordTransform.wgs84ToGcj02(lat, lon)

/**
 * NaN becomes a dash. Values below 1000 show as whole meters with grouping, so 532.4 gives "532
 * 米". Larger values show in kilometres with two decimals, so 2500 gives "2.50 公里". Locale.US fixes
 * the separators.
 */
fun map2FmtDistance(meters: Double): String = when {
    meters.isNaN() -> "—"
    meters < 1000 -> String.format(Locale.US, "%,.0f 米", meters)
    else -> String.format(Locale.US, "%.2f 公里", meters / 1000.0)
}

fun map2FmtArea(squareMeters: Double): String {
    // Zero, negative and NaN areas all show as a dash, which also covers the 0.0 that
    // map2PolygonAreaM2 returns for fewer than three points.
    if (squareMeters.isNaN() || squareMeters <= 0) return "—"
    // One mu is taken as 666.667 square meters, so 1333.334 m² gives "2.000 亩（1,333 平方米）".
    val mu = squareMeters / 666.667
    return String.format(Locale.US, "%.3f 亩（%,.0f 平方米）", mu, squareMeters)
}

/** 球面多边形近似面积（单位 m²）。 */
fun map2PolygonAreaM2(points: List<Pair<Double, Double>>): Double {
    // Points are read as (latitude, longitude) in degrees, and the last point joins back to the
    // first through the modulo.
    val n = points.size
    // Fewer than three points enclose no area.
    if (n < 3) return 0.0
    // The WGS84 equatorial radius in meters, so the result is in square meters.
    val r = 6378137.0
    var sum = 0.0
    for (i in 0 until n) {
        val (lat1, lon1) = points[i]
        val (lat2, lon2) = points[(i + 1) % n]
        val dLon = (lon2 - lon1) * (Math.PI / 180)
        // Each edge adds its longitude span in radians weighted by the sines of its two latitudes,
        // a spherical form of the shoelace sum.
        sum += dLon * (2 + sin(lat1 * (Math.PI / 180)) + sin(lat2 * (Math.PI / 180)))
    }
    // abs makes the result independent of winding direction, since clockwise and counter-clockwise
    // input only flip the sign of sum.
    return Math.abs(sum * r * r / 2.0)
}
