/*
 * Computes straight-line distances with Android's Location.distanceBetween and formats them as
 * Chinese text, switching units at 1000 m, so that for example 1234.5 m becomes "1.2 公里（1,234 米）"
 * in a comma-grouping locale. The plain function reads the process-wide LastLocation cache and can
 * fall back to fixed demo coordinates. The composable variant may fetch one fix through Locator,
 * store it in LastLocation, and then recompose to read it.
 */
package com.caldavia.sucha.core.loc

import android.location.Location
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import java.util.Locale

/** 演示用"本机位置"的坐标。*/
val DEMO_SELF_LAT = 39.9087
val DEMO_SELF_LON = 116.4611

/** 两点间直线距离（米）。 */
fun distanceMetersBetween(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
    val r = FloatArray(1)
    // distanceBetween writes the distance into r[0], and any further elements would receive
    // bearings, so a one-element array is enough.
    Location.distanceBetween(lat1, lon1, lat2, lon2, r)
    return r[0]
}

/** 把米数格式化为带单位文案（<1000m 用米，否则用公里）。 */
fun formatDistanceText(meters: Float): String =
    if (meters < 1000f) String.format(Locale.getDefault(), "%,d 米", meters.toInt())
    else String.format(Locale.getDefault(), "%.1f 公里（%,d 米）", meters / 1000f, meters.toInt())

/**
 * 估算用户到目标坐标的**直线距离文案**。
 *
 * - 优先用用户最近一次真实定位（[LastLocation]）算到目标的直线距离；
 * - 还没定位但请求演示兜底（fallbackDemoSelf=true）时，用演示本机位置估算并标注"演示"；
 * - 既无真实定位也不走演示兜底 → 返回 null。
 */
fun distanceToTargetText(targetLat: Double, targetLon: Double, fallbackDemoSelf: Boolean = false): String? {
    val fix = LastLocation.fix
    if (fix == null) {
        if (!fallbackDemoSelf) return null
        // Only this branch uses the demo coordinates, and its text carries a suffix marking the
        // result as a demo estimate.
        return "距您 ${formatDistanceText(distanceMetersBetween(DEMO_SELF_LAT, DEMO_SELF_LON, targetLat, targetLon))}（演示本机位置）"
    }
    return "距您 ${formatDistanceText(distanceMetersBetween(fix.latitude, fix.longitude, targetLat, targetLon))}"
}

/**
 * Compose：拿**真实的本机到目标的直线距离文案**。
 *
 * 先用已缓存的 [LastLocation] 画一版；若还没有缓存定位但已有定位权限，
 * 进后台静默取一次定位刷新缓存并重组。未授权/无定位时返回 null。
 */
@Composable
fun rememberRealDistanceText(targetLat: Double, targetLon: Double): String? {
    val context = LocalContext.current
    val refresh = remember { mutableStateOf(0) }

    // Keyed on the target, so the effect restarts whenever the coordinates change.
    LaunchedEffect(targetLat, targetLon) {
        if (LastLocation.fix == null && Locator.hasPermission(context)) {
            // A failure in Locator.currentFix is swallowed and leaves the cache untouched, and the
            // cached address is kept alongside the new fix.
            runCatching { Locator.currentFix(context, 6000L) }.getOrNull()?.let {
                LastLocation.save(it, LastLocation.address)
            }
        }
        // This runs even when no fetch happened, so the composable re-reads LastLocation after
        // every run of the effect.
        refresh.value += 1
    }

    // 读取 refresh 让定位刷新后重组
    refresh.value
    // Unlike distanceToTargetText, this has no demo fallback.
    val fix = LastLocation.fix ?: return null
    return "距您 ${formatDistanceText(distanceMetersBetween(fix.latitude, fix.longitude, targetLat, targetLon))}"
}
