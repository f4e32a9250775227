/*
 * Gets one fresh location from the Tencent location SDK and turns it into a LocationFix in WGS-84,
 * returning null on every failure path. currentFix checks configuration and permission and gets
 * the shared manager through ensureManager. It then wraps a single fresh-location request in a
 * cancellable coroutine bounded by a timeout. A local finished flag is shared by the SDK callback,
 * the request-failure branch, the exception handler and the cancellation handler. This flag lets
 * only the first of them act on the request. toFix and sourceOf reshape the SDK result into the
 * app's fix and source vocabulary.
 */
package com.caldavia.sucha.core.loc

import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationManagerOptions
import com.tencent.map.geolocation.TencentLocationRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * 腾讯定位 SDK 取当前一发新鲜定位。
 *
 * - 单例 manager：`TencentLocationManager.getInstance(appContext)` 全程复用一个。
 * - 永不抛，降级为 null：key 没配 / 没权限 / SDK 初始化或请求失败 → 一律返回 null。
 * - 坐标统一落成 WGS-84；GCJ-02 由 [CoordTransform.gcj02ToWgs84] 纠偏。
 * - `provider` 映射 source；`isMockGps()` != 0 算模拟；`address` 现成地址直接带上。
 */
object TencentLocator {

    private const val TENCENT_KEY = "YOUR_TENCENT_LBS_KEY"
    private const val DEFAULT_TIMEOUT_MS = 10_000L

    /**
     * Volatile so that a manager cached by ensureManager is visible to later calls. It stays null
     * after a failed getInstance, so the next call retries setup.
     */
    @Volatile
    private var manager: TencentLocationManager? = null

    /** key 非空且不是占位值才算已配置。 */
    val isConfigured: Boolean get() = TENCENT_KEY.isNotBlank() && TENCENT_KEY != "YOUR_TENCENT_LBS_KEY"

    /** 能用 = 有 key + 已授权。 */
    fun isAvailable(context: Context): Boolean = isConfigured && Locator.hasPermission(context)

    /**
     * 取一发新鲜定位，在 Main.immediate 上执行。
     *
     * @param context 取 applicationContext 用，不长持 Activity。
     * @param timeoutMs 等待定位的超时毫秒数，超时返回 null。
     * @return [LocationFix]（WGS-84 坐标 + source + 模拟标记 + 精度 + 时间 + 地址），失败 null。
     */
    suspend fun currentFix(
        context: Context,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS,
    ): LocationFix? = withContext(Dispatchers.Main.immediate) {
        val appContext = context.applicationContext
        if (!isAvailable(appContext)) return@withContext null
        val mgr = ensureManager(appContext) ?: return@withContext null

        // On timeout the inner coroutine is cancelled, which runs the invokeOnCancellation handler
        // below, and currentFix returns null.
        withTimeoutOrNull(timeoutMs) {
        suspendCancellableCoroutine { cont ->
            var finished = false
            val listener = object : TencentLocationListener {
                override fun onLocationChanged(
                    location: TencentLocation?,
                    error: Int,
                    reason: String?,
                ) {
                    // 打点回调结果，便于判断返回的定位精度与来源。
                    Log.i("TencentLocator", "onLocationChanged error=$error reason=$reason loc=${location?.latitude},${location?.longitude} acc=${location?.accuracy} provider=${location?.provider}")
                    // Makes a repeated callback a no-op, and also one that arrives after the
                    // failure branch, exception handler or cancellation has already set finished.
                    if (finished) return
                    finished = true
                    // The listener is removed before resuming so no further updates are delivered,
                    // and removal errors are ignored.
                    runCatching { mgr.removeUpdates(this) }
                    // Skips resuming once the coroutine is no longer active, for example after the
                    // timeout cancelled it.
                    if (!cont.isActive) return
                    // Only ERROR_OK with a non-null location yields a fix; any other error code,
                    // or a null location, resumes with null.
                    cont.resume(
                        if (error == TencentLocation.ERROR_OK && location != null) {
                            location.toFix()
                        } else {
                            null
                        },
                    )
                }

                // Status updates play no part in the result; only the first location callback
                // counts.
                override fun onStatusUpdate(name: String?, status: Int, desc: String?) = Unit
            }

            // —— 请求过程里任何 SDK 异常都在此兜住，resume(null) 走降级 ——
            runCatching {
                // 再显式设一次 key。
                TencentLocationManagerOptions.setKey(TENCENT_KEY)
                // setCoordinateType 不支持会抛，兜住即可。
                runCatching { mgr.setCoordinateType(1) }
                val request = TencentLocationRequest.create()
                    .setRequestLevel(1)
                    // 关掉缓存，强制取一枚「此刻」的新定位。
                    .setAllowCache(false)
                    .setAllowGPS(true)
                // The returned code only says whether the request was accepted, and the location
                // itself arrives later through the listener.
                val code = mgr.requestSingleFreshLocation(request, listener, Looper.getMainLooper())
                Log.i("TencentLocator", "requestSingleFreshLocation code=$code")
                // code != ERROR_OK 表示请求没发出去 → 直接降级 null。
                if (code != TencentLocation.ERROR_OK) {
                    // Setting finished here turns any later callback into a no-op before resuming
                    // with null.
                    finished = true
                    runCatching { mgr.removeUpdates(listener) }
                    if (cont.isActive) cont.resume(null)
                } else {
                    // Cancellation, including the timeout, removes the listener unless a callback
                    // or another path already finished the request.
                    cont.invokeOnCancellation {
                        if (!finished) {
                            finished = true
                            runCatching { mgr.removeUpdates(listener) }
                        }
                    }
                }
            }.onFailure {
                // Any exception in the request block ends the wait with null, unless another path
                // has already finished it.
                if (!finished) {
                    finished = true
                    if (cont.isActive) cont.resume(null)
                }
            }
        }
        }
    }

    /** 惰性拿单例 manager；首次调用时设隐私协议/key。失败返回 null。 */
    private fun ensureManager(context: Context): TencentLocationManager? {
        // Returns the cached manager, so privacy consent and the key are set only on the call that
        // creates it.
        manager?.let { return it }
        // 隐私合规：声明用户已同意隐私协议。
        runCatching { TencentLocationManager.setUserAgreePrivacy(true) }
        // 显式设 key。
        runCatching { TencentLocationManagerOptions.setKey(TENCENT_KEY) }
        // getOrNull followed by also stores null on failure, so the next call repeats the whole
        // setup.
        return runCatching { TencentLocationManager.getInstance(context.applicationContext) }
            .onFailure { Log.w("TencentLocator", "getInstance failed: ${it.message}", it) }
            .getOrNull()
            .also { manager = it }
    }

    /**
     * 腾讯 [TencentLocation] → [LocationFix]。坐标统一落成 WGS-84：
     * coordinateType 为 0 时直接用，否则按 GCJ-02 经 [CoordTransform] 纠偏。
     */
    private fun TencentLocation.toFix(): LocationFix {
        // 探测坐标系（0=WGS84）；取不到时按 GCJ-02 纠偏。
        val coordOk = runCatching { coordinateType == 0 }
            .getOrDefault(false)
        // When coordinateType is not 0, or reading it throws, the pair is treated as GCJ-02 and
        // converted.
        val (lat, lng) = if (coordOk) {
            latitude to longitude
        } else {
            CoordTransform.gcj02ToWgs84(latitude, longitude)
        }
        // A time of 0 or less is replaced by the wall clock; for example, time = 0 gives
        // System.currentTimeMillis().
        val ts = time.takeIf { it > 0 } ?: System.currentTimeMillis()
        // Accuracy falls back to 0 if reading it throws, and the same value goes into both the
        // Location and accuracyMeters.
        val acc = runCatching { accuracy }.getOrDefault(0f)
        // The Location provider name is always "tencent", whatever source sourceOf maps.
        val location = Location("tencent").also {
            it.latitude = lat
            it.longitude = lng
            it.accuracy = acc
            it.time = ts
        }
        // isCached is false because the request turns off the SDK cache with setAllowCache(false).
        return LocationFix(
            location = location,
            source = sourceOf(provider),
            accuracyMeters = acc,
            timeMillis = ts,
            isMock = runCatching { isMockGps() != 0 }.getOrDefault(false),
            isCached = false,
            // 空白地址记为 null。
            address = runCatching { address }.getOrNull()?.takeIf { it.isNotBlank() },
        )
    }

    /**
     * 把腾讯 provider 归成 source 词表：
     * gps → "gps"；wifi/cell/network → "network"；默认 "tencent"。
     */
    private fun sourceOf(provider: String?): String = when {
        // Checks run top to bottom and the first match wins. For example, "gps_network" contains
        // gps, so it maps to "gps", not "network".
        provider == null -> "tencent"
        provider.contains("gps", ignoreCase = true) -> "gps"
        provider.contains("wifi", ignoreCase = true) ||
            provider.contains("cell", ignoreCase = true) ||
            provider.contains("network", ignoreCase = true) -> "network"
        else -> "tencent"
    }
}
