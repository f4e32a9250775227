/*
 * Locator obtains one location fix through a cascade: permission and service checks, then
 * TencentLocator, then AmapLocator, then a window of system LocationManager updates, then a
 * network-only retry with looser accuracy, and finally the newest cached location. currentFix
 * clears the status text on entry, and each of its exits records the outcome through updateStatus
 * into the two volatile status fields. acquireWindow registers one listener on the main looper. It
 * either resolves early on a good enough reading or picks from the collected readings via bestOf
 * after the timeout, and its finally block unregisters the listener. Helpers reject invalid
 * coordinates, detect mock readings and wrap a Location into a LocationFix with a normalized
 * source string.
 */
package com.caldavia.sucha.core.loc

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

/**
 * 定位：先腾讯 / 高德定位，再系统 provider（见 [currentFix]）。
 * 权限、系统定位开关、缓存 [lastKnownFix]、状态文案（[LocateStatus]）。
 */
object Locator {

    /** 默认定位超时（毫秒）。 */
    const val DEFAULT_TIMEOUT_MS = 15_000L

    /** 补刀档（仅网络 provider）的超时（毫秒）。 */
    const val RETRY_TIMEOUT_MS = 5_000L

    /** 候选点「新鲜度」窗口：超过这个时间的旧锁不参与最优比较（除非全是旧的再降级）。 */
    private const val FRESH_WINDOW_MS = 120_000L

    /** 系统定位提前放行的精度上限（米）。 */
    private const val EARLY_ACCEPT_ACCURACY_METERS = 50f

    /** 提前放行要求的新鲜窗口（毫秒）。 */
    private const val EARLY_FRESH_MS = 20_000L

    /** 补刀档的放行精度（米）。 */
    private const val RETRY_EARLY_ACCEPT_ACCURACY_METERS = 200f

    /** 单个 provider 申请更新的最小间隔（毫秒）。 */
    private const val MIN_UPDATE_INTERVAL_MS = 1_000L

    /** 最近一次定位的状态。 */
    val lastStatus: LocateStatus
        get() = lastStatusInternal
    /**
     * Volatile because currentFix writes it on the main dispatcher while lastStatus may be read
     * from any thread.
     */
    @Volatile private var lastStatusInternal: LocateStatus = LocateStatus.IDLE

    /** 最近一次非 OK 的可读说明（null 表示无）。 */
    val lastStatusText: String?
        get() = lastStatusTextInternal
    @Volatile private var lastStatusTextInternal: String? = null

    /** 是否已拿到定位权限（粗/精任一）；尚未授权返回 false。 */
    fun hasPermission(context: Context): Boolean {
        val fine = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        // Either grant is enough, so a user who allows only coarse location still counts as
        // permitted here.
        return fine || coarse
    }

    /** 申请定位时要的权限（精确 + 粗略，用户可只给粗略）。 */
    fun permissions(): Array<String> = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    )

    /**
     * 系统定位服务是否**总开关**打开。
     * API 28+ 用 [LocationManager.isLocationEnabled]；老 API 看 GPS 或网络 provider 是否开启。
     */
    fun isLocationEnabled(context: Context): Boolean {
        // A missing LocationManager yields false instead of an exception, which callers treat the
        // same as the master switch being off.
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return false
        return isLocationEnabled(lm)
    }

    /**
     * 把缺哪块能力翻成可读一句话；全齐返回 null。
     * 顺序：不支持 → 无权限 → 总开关关 → GPS+网络都不可用（passive 不算）。
     */
    fun locateHint(context: Context): String? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return "设备不支持定位服务"
        if (!hasPermission(context)) return "未授予定位权限，请在系统设置中开启精确定位"
        if (!isLocationEnabled(lm)) return "系统定位服务未开启，请打开 GPS 或网络定位"
        // The passive provider is filtered out, so a device with only passive enabled still gets
        // the "both unavailable" message.
        val actionable = ENABLED_PROVIDERS.filter {
            isProviderEnabled(lm, it) && it != LocationManager.PASSIVE_PROVIDER
        }
        if (actionable.isEmpty()) return "GPS 与网络定位均不可用，请在系统设置中开启定位"
        return null
    }

    /**
     * 只读缓存，不发起新定位；没权限或无缓存返回 null。
     */
    fun lastKnown(context: Context): Location? {
        // Permission is checked before touching the cache; without it the method returns null
        // rather than calling getLastKnownLocation.
        if (!hasPermission(context)) return null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null
        return queryLastKnown(lm)
    }

    /** [lastKnown] 包装为 [LocationFix]（fromCache=true）。 */
    fun lastKnownFix(context: Context): LocationFix? {
        if (!hasPermission(context)) return null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null
        return queryLastKnown(lm)?.let { fixOf(it, fromCache = true) }
    }

    /**
     * 主动取一次定位（在主线程调度）。
     *
     * 顺序：
     *  1. 无权限 → [LocateStatus.NO_PERMISSION]，不打定位请求
     *  2. 无定位服务 → [LocateStatus.FAILED]；系统总开关/GPS+Network 不可用 → [LocateStatus.SERVICE_DISABLED]/[LocateStatus.PROVIDERS_DISABLED]
     *  3. 腾讯定位 → 高德定位 → 系统 provider → 网络 provider 补刀；命中即放行
     *  4. 都没命中 → 退化取 [LocationManager.getLastKnownLocation]；有旧锁 → [LocateStatus.CACHED]
     *  5. 还没有 → [LocateStatus.TIMEOUT]，返回 null
     */
    suspend fun currentFix(
        context: Context,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS,
    ): LocationFix? = withContext(Dispatchers.Main.immediate) {
        val app = context.applicationContext
        // Only the text is reset here; lastStatus keeps the previous run's value until one of the
        // exit paths below calls updateStatus.
        lastStatusTextInternal = null

        if (!hasPermission(app)) {
            updateStatus(LocateStatus.NO_PERMISSION, "未授予定位权限，请在系统设置中开启精确定位")
            return@withContext null
        }

        val lm = app.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (lm == null) {
            updateStatus(LocateStatus.FAILED, "设备不支持定位服务")
            return@withContext null
        }

        if (!isLocationEnabled(lm)) {
            updateStatus(
                LocateStatus.SERVICE_DISABLED,
                "系统定位服务未开启，请打开 GPS 或网络定位",
            )
            return@withContext null
        }

        val mainProviders = ENABLED_PROVIDERS.filter { isProviderEnabled(lm, it) }
        // all() is true on an empty list, so having no enabled provider at all also ends in
        // PROVIDERS_DISABLED, not just the passive-only case.
        if (mainProviders.all { it == LocationManager.PASSIVE_PROVIDER }) {
            updateStatus(LocateStatus.PROVIDERS_DISABLED, "GPS 与网络定位均不可用，请在系统设置中开启定位")
            return@withContext null
        }

        // 先尝试腾讯定位
        val tencentFix = runCatching {
            // The budget is capped at 10 s, so the default 15000 becomes 10000 while a caller's
            // 5000 stays 5000; any exception is turned into null so the cascade continues.
            TencentLocator.currentFix(app, min(timeoutMs, 10_000L))
        }.getOrNull()
        if (tencentFix != null) {
            Log.i(TAG, "fix by tencent: ${tencentFix.summary}")
            updateStatus(LocateStatus.OK, null)
            return@withContext tencentFix
        }
        // 腾讯定位失败，尝试高德定位
        val amapFix = runCatching {
            // Stages run one after another with their own budgets, so with the default timeout the
            // worst case is roughly 10 + 12 + 15 + 5 seconds before the cache fallback.
            AmapLocator.currentFix(app, min(timeoutMs, 12_000L))
        }.getOrNull()
        if (amapFix != null) {
            Log.i(TAG, "fix by amap: ${amapFix.summary}")
            updateStatus(LocateStatus.OK, null)
            return@withContext amapFix
        }
        // 腾讯和高德都失败，最后尝试系统定位
        val fresh = acquireWindow(lm, mainProviders, timeoutMs, EARLY_ACCEPT_ACCURACY_METERS)
        if (fresh != null) {
            Log.i(TAG, "fix by system: ${fixOf(fresh, false).summary}")
            updateStatus(LocateStatus.OK, null)
            return@withContext fixOf(fresh, fromCache = false)
        }

        // 系统定位未命中 → 再用网络 provider 补刀一次（放宽精度），仍无再转缓存。
        if (isProviderEnabled(lm, LocationManager.NETWORK_PROVIDER)) {
            val retry = acquireWindow(
                lm, listOf(LocationManager.NETWORK_PROVIDER), RETRY_TIMEOUT_MS,
                RETRY_EARLY_ACCEPT_ACCURACY_METERS,
            )
            if (retry != null) {
                updateStatus(LocateStatus.OK, null)
                return@withContext fixOf(retry, fromCache = false)
            }
        }

        // 退化缓存（带年龄）。
        val cached = queryLastKnown(lm)
        if (cached != null) {
            val fix = fixOf(cached, fromCache = true)
            updateStatus(
                LocateStatus.CACHED,
                "定位超时，已使用缓存位置（${fix.ageText}）",
            )
            return@withContext fix
        }

        updateStatus(LocateStatus.TIMEOUT, "定位超时，请到开阔处或开启网络定位后重试")
        return@withContext null
    }

    /**
     * 只返回 [Location] 的 [currentFix]。
     */
    suspend fun current(
        context: Context,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS,
    ): Location? = currentFix(context, timeoutMs)?.location

    /**
     * Status and text are written as two separate volatile stores, status first.
     */
    private fun updateStatus(status: LocateStatus, message: String?) {
        lastStatusInternal = status
        lastStatusTextInternal = message
    }

    private fun isLocationEnabled(lm: LocationManager): Boolean {
        return runCatching {
            // From API 28 the master switch is read directly; below that, either GPS or network
            // being enabled counts as on, and any exception yields false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lm.isLocationEnabled
            } else {
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            }
        }.getOrDefault(false)
    }

    private fun isProviderEnabled(lm: LocationManager, provider: String): Boolean {
        // Any exception from the provider query counts as disabled.
        return runCatching { lm.isProviderEnabled(provider) }.getOrDefault(false)
    }

    /**
     * The order matters in queryLastKnown: when two cached fixes share a timestamp, maxByOrNull
     * keeps the first, so GPS wins over network and passive.
     */
    private val ENABLED_PROVIDERS = listOf(
        LocationManager.GPS_PROVIDER,
        LocationManager.NETWORK_PROVIDER,
        LocationManager.PASSIVE_PROVIDER,
    )

    /**
     * 返回各 provider 缓存里坐标有效且**时间戳最新**的一个；全空则返回 null。不过滤新鲜度。
     */
    private fun queryLastKnown(lm: LocationManager): Location? {
        return runCatching {
            // Each provider is queried inside its own runCatching, so one provider throwing does
            // not discard the others' cached fixes.
            ENABLED_PROVIDERS.mapNotNull { p ->
                (runCatching { lm.getLastKnownLocation(p) }.getOrNull())
            }.filter { hasValidCoords(it) }
                .maxByOrNull { it.time }
        }.getOrNull()
    }

    /**
     * 对 [providers] 申请位置更新，收候选；[timeoutMs] 内遇到满足 [isAcceptableEarly] 的一笔就放行，
     * 否则超时用 [bestOf]。更新回调在主线程 [Looper.getMainLooper] 上。
     */
    private suspend fun acquireWindow(
        lm: LocationManager,
        providers: List<String>,
        timeoutMs: Long,
        earlyAcceptAccuracyMeters: Float,
    ): Location? {
        // Filled only from the listener on the main looper and read by bestOf after the timeout;
        // currentFix runs this on Main.immediate, so both happen on the main thread.
        val candidates = mutableListOf<Location>()
        // Once set by early accept, cancellation or the finally block, later callbacks neither add
        // candidates nor try to resume.
        val settled = AtomicBoolean(false)
        // Assigned inside suspendCancellableCoroutine before any request is registered, so
        // main-looper callbacks always find it set.
        var cont: CancellableContinuation<Location?>? = null

        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                if (settled.get()) return
                candidates += location
                if (isAcceptableEarly(location, earlyAcceptAccuracyMeters)) {
                    settled.set(true)
                    runCatching { lm.removeUpdates(this) }
                    val c = cont
                    // The isActive check skips resuming a continuation already cancelled by the
                    // timeout.
                    if (c != null && c.isActive) {
                        c.resumeWith(Result.success(location))
                    }
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
            // Only onLocationChanged does work; the provider and status callbacks are no-ops.
            override fun onProviderEnabled(provider: String) = Unit
            override fun onProviderDisabled(provider: String) = Unit
        }

        return try {
            // The window is at least one second, e.g. timeoutMs 0 runs for 1000 ms; a timeout
            // yields null and the elvis falls back to bestOf over readings that missed the early
            // threshold, such as an 80 m reading against 50 m.
            val fix = withTimeoutOrNull(maxOf(timeoutMs, 1_000L)) {
                suspendCancellableCoroutine { c: CancellableContinuation<Location?> ->
                    cont = c
                    // A failure to register one provider is swallowed so the others still report;
                    // if every registration fails, the window waits out the timeout and bestOf
                    // returns null.
                    providers.forEach { p ->
                        runCatching {
                            lm.requestLocationUpdates(
                                p, MIN_UPDATE_INTERVAL_MS, 0F, listener,
                                Looper.getMainLooper(),
                            )
                        }
                    }
                    // On timeout or outer cancellation the listener is stopped here as well as in
                    // finally.
                    c.invokeOnCancellation {
                        settled.set(true)
                        runCatching { lm.removeUpdates(listener) }
                    }
                }
            } ?: bestOf(candidates)
            fix
        } finally {
            // Runs on every exit, including early accept, timeout and cancellation of the caller,
            // so no update request outlives the call.
            settled.set(true)
            runCatching { lm.removeUpdates(listener) }
        }
    }

    /** 提前放行：非模拟、坐标有效、精度 ≤ 阈值、年龄在 -5s..[EARLY_FRESH_MS] 内。 */
    private fun isAcceptableEarly(location: Location, thresholdMeters: Float): Boolean {
        // Mock readings are never accepted early, though bestOf can still return one when nothing
        // else is available.
        if (isMockLocation(location)) return false
        if (!hasValidCoords(location)) return false
        val acc = location.accuracy
        // Zero, negative, NaN or infinite accuracy means unknown and is rejected; with a 50 m
        // threshold, 30 m passes and 60 m does not.
        if (acc.isInfinite() || acc.isNaN() || acc <= 0f || acc > thresholdMeters) return false
        // 允许少量时钟偏差（时间戳最多超前 5 秒）。
        val ageMs = System.currentTimeMillis() - location.time
        // A timestamp 3 s in the future gives age -3000 and passes; a reading 25 s old exceeds the
        // 20 s window and fails.
        return ageMs in -5_000L..EARLY_FRESH_MS
    }

    /**
     * 超时档择优：在 FRESH_WINDOW 内挑最优（非模拟优先，其次精度最好，再次最新）；
     * 候选里没有新鲜窗口内的点，退化为在全部有效点里挑；
     * 没有有效坐标，返回 null。
     */
    private fun bestOf(candidates: List<Location>): Location? {
        if (candidates.isEmpty()) return null
        val valid = candidates.filter { hasValidCoords(it) }
        if (valid.isEmpty()) return null
        val now = System.currentTimeMillis()
        // A future timestamp gives a negative age and therefore also counts as fresh.
        val fresh = valid.filter { (now - it.time) <= FRESH_WINDOW_MS }
        val pool = fresh.ifEmpty { valid }
        // maxWith ranks real readings above mock ones, then smaller accuracy, then newer time: a
        // real 30 m fix beats a mock 5 m fix, and a real 20 m fix beats a real 30 m one regardless
        // of age.
        return pool.maxWithOrNull(
            compareBy<Location>(
                { if (isMockLocation(it)) 0 else 1 }, // 真值优先，伪造靠后
                { -accuracyScore(it) },                // 精度值越小越优先
                { it.time },                           // 同精度取较新
            ),
        )
    }

    /** 精度归一分；无精度记 Float.MAX_VALUE（最差）。 */
    private fun accuracyScore(location: Location): Float {
        val acc = location.accuracy
        // Unknown accuracy maps to Float.MAX_VALUE, so after negation in bestOf it ranks below
        // every known accuracy.
        return if (acc.isInfinite() || acc.isNaN() || acc <= 0f) Float.MAX_VALUE else acc
    }

    // ==================== 工具 ====================

    private fun hasValidCoords(location: Location): Boolean {
        // NaN or infinite coordinates are rejected before the exact 0,0 check below.
        if (location.latitude.isInfinite() || location.latitude.isNaN()) return false
        if (location.longitude.isInfinite() || location.longitude.isNaN()) return false
        // 0,0 视为无效坐标。
        return !(location.latitude == 0.0 && location.longitude == 0.0)
    }

    private fun fixOf(location: Location, fromCache: Boolean): LocationFix {
        // Accuracy and time are copied unvalidated, so a cached fix may carry accuracy 0.
        val src = normalizeSource(location.provider)
        return LocationFix(
            location = location,
            source = src,
            accuracyMeters = location.accuracy,
            timeMillis = location.time,
            isMock = isMockLocation(location),
            isCached = fromCache,
        )
    }

    /** [android.location.LocationManager] 的 provider 字段 → 统一标识。 */
    private fun normalizeSource(provider: String?): String = when (provider) {
        // Known provider constants map to short lowercase ids; null or empty becomes "unknown" and
        // any other name is lowercased, e.g. "Custom" becomes "custom".
        LocationManager.GPS_PROVIDER -> "gps"
        LocationManager.NETWORK_PROVIDER -> "network"
        LocationManager.PASSIVE_PROVIDER -> "passive"
        LocationManager.FUSED_PROVIDER -> "fused"
        null, "" -> "unknown"
        else -> provider.lowercase(Locale.US)
    }

    /**
     * 真 [Location.isMock]（Android S+）；老 API 退化 [Location.isFromMockProvider]。
     */
    private fun isMockLocation(location: Location): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock
        else @Suppress("DEPRECATION") location.isFromMockProvider

    /**
     * 把 [LocationFix.source] 翻成 UI 可读短标签；空串返回空串，未知用大写兜底。
     */
    fun sourceLabelOf(source: String): String = when (source.trim().lowercase(Locale.US)) {
        "gps" -> "GPS"
        "network", "net" -> "网络"
        "passive" -> "共享"
        "cached", "cache" -> "缓存"
        "fused" -> "融合"
        "offline" -> "离线"
        "tencent" -> "腾讯"
        "amap" -> "高德"
        "" -> ""
        else -> source.uppercase(Locale.US)
    }

    /**
     * Used only by the Log.i calls that report which stage produced the fix.
     */
    private const val TAG = "Locator"
}
