/*
 * Runs one AMap location request and turns its answer into a WGS-84 LocationFix. currentFix checks
 * availability, takes the shared client from ensureClient, registers a listener, applies one-shot
 * options and starts the request. It then suspends until the listener, an exception, cancellation
 * or the timeout ends the wait. The client is created lazily and kept in a field for later calls,
 * and successful results pass through toFix for coordinate conversion and a source label.
 */
package com.caldavia.sucha.core.loc

import android.content.Context
import android.location.Location
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 高德 AMap 单次定位。
 *
 * - AMap SDK 回传 GCJ-02（国测局），本类在边界处理坐标系：
 *   * `fix.location` 转换为 WGS-84；
 *   * 展示：高德自带 `address` 字段直接透传到 [LocationFix.address]。
 * - 单次请求模式：`setOnceLocation(true)` + `setOnceLocationLatest(true)`，拿到结果即停止定位。
 */
object AmapLocator {

    /** 默认超时。 */
    private const val DEFAULT_TIMEOUT_MS = 12_000L

    /** 复用同一 client。 */
    @Volatile private var client: AMapLocationClient? = null

    /** 高德 key（占位值，未配置）。 */
    private const val AMAP_KEY = "YOUR_AMAP_API_KEY"

    /** Key 非空且不是占位值才算已配置。 */
    fun isConfigured(): Boolean = AMAP_KEY.isNotBlank() && AMAP_KEY != "YOUR_AMAP_API_KEY"

    /** 权限 + key 就位才真正启用。 */
    fun isAvailable(context: Context): Boolean =
        isConfigured() && Locator.hasPermission(context)

    /**
     * 单次定位。成功返回 [LocationFix]（WGS-84），失败返回 null。
     * HTTP 超时限定在 3s–15s 之间。
     */
    suspend fun currentFix(
        context: Context,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS
    ): LocationFix? = withContext(Dispatchers.Main.immediate) {
        // Only the application context is passed on, so the long-lived client never holds an
        // activity.
        val appCtx = context.applicationContext
        if (!isAvailable(appCtx)) return@withContext null
        val c = ensureClient(appCtx) ?: return@withContext null

        // The SDK may never answer (no network, no key); the caller's stage timeout ends the wait with null.
        withTimeoutOrNull(timeoutMs) { suspendCancellableCoroutine { cont ->
            var finished = false
            // This is the single exit path. The flag turns later calls into no-ops, so location is
            // stopped, the listener cleared and the continuation resumed at most once, even if the
            // listener, the failure handler and cancellation all fire.
            val finish: (LocationFix?) -> Unit = { fix ->
                if (!finished) {
                    finished = true
                    try { c.stopLocation() } catch (_: Throwable) {}
                    try { c.setLocationListener(null) } catch (_: Throwable) {}
                    if (cont.isActive) cont.resume(fix)
                }
            }
            runCatching {
                c.setLocationListener(AMapLocationListener { loc ->
                    if (loc == null) return@AMapLocationListener
                    if (finished) return@AMapLocationListener
                    // A result with code 0 is still treated as a failure when its latitude or
                    // longitude is exactly 0.0, and it resumes with null.
                    if (loc.errorCode == 0 && loc.latitude != 0.0 && loc.longitude != 0.0) {
                        finish(loc.toFix())
                    } else {
                        // 非成功码也要主动收尾，避免留下定位服务常驻
                        finish(null)
                    }
                })
                val opt = AMapLocationClientOption().apply {
                    setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                    setOnceLocation(true)
                    setOnceLocationLatest(true)
                    setNeedAddress(true)
                    setLocationCacheEnable(false)
                    setMockEnable(false)
                    // The SDK's network timeout is clamped: the default 12000 stays 12000, 20000
                    // becomes 15000 and 1000 becomes 3000.
                    setHttpTimeOut(timeoutMs.coerceIn(3_000L, 15_000L))
                }
                c.setLocationOption(opt)
                c.startLocation()
                // When withTimeoutOrNull cancels the wait, this stops the request. The resume is
                // skipped because the continuation is no longer active.
                cont.invokeOnCancellation { finish(null) }
            }.onFailure { finish(null) }
        } }
    }

    /**
     * 真正需要启动定位时才去走 SDK 初始化；创建成功后复用同一 client，失败返回 null。
     */
    internal fun ensureClient(context: Context): AMapLocationClient? {
        client?.let { return it }
        // A failed creation leaves the field null, so the next call tries again.
        return try {
            // 隐私合规：创建 client 前声明隐私政策已展示并同意
            AMapLocationClient.updatePrivacyShow(context, true, true)
            AMapLocationClient.updatePrivacyAgree(context, true)
            AMapLocationClient(context.applicationContext).also { client = it }
        } catch (_: Throwable) { null }
    }

    /**
     * 把 AMap 原始 GCJ-02 结果转成 WGS-84 [LocationFix]。
     * 空地址记为 null。
     */
    internal fun AMapLocation.toFix(): LocationFix {
        // Coordinates are converted unless the SDK reports WGS84, with case ignored.
        // CoordTransform also returns points outside its China box unchanged.
        val (wgsLat, wgsLon) = if (coordType.equals("WGS84", ignoreCase = true)) {
            // 已是 WGS-84，无需转换
            latitude to longitude
        } else {
            CoordTransform.gcj02ToWgs84(latitude, longitude)
        }
        // A non-positive SDK time falls back to the current clock, so the Location and the fix
        // share one timestamp.
        val ts = time.takeIf { it > 0L } ?: System.currentTimeMillis()
        val loc = Location("amap").apply {
            latitude = wgsLat
            longitude = wgsLon
            accuracy = this@toFix.accuracy
            time = ts
        }
        return LocationFix(
            location = loc,
            source = sourceOf(locationType),
            accuracyMeters = accuracy,
            timeMillis = ts,
            isMock = runCatching { this@toFix.isMock }.getOrDefault(false),
            isCached = false,
            address = runCatching { address }.getOrNull().takeIf { !it.isNullOrBlank() }
        )
    }

    /**
     * Maps the SDK location type code to the source label stored in the fix. Any code not listed
     * becomes "amap".
     */
    private fun sourceOf(type: Int): String = when (type) {
        1 -> "gps"
        3, 4 -> "network"
        5 -> "offline"
        6 -> "cached"
        2, 8 -> "fused"
        else -> "amap"
    }
}
