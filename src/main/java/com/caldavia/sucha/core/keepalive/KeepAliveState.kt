/*
 * Holds the keep-alive reporting status as a StateFlow of immutable Snapshot values, which init
 * restores once from SharedPreferences. Every state-changing call runs under the shared lock.
 * mutate applies the daily-count rollover, publishes the new snapshot and persists it. setRunning
 * only publishes, so the running flag and start time live in memory only. init must run before
 * report events, or persistence is skipped and no stored day exists for the rollover check.
 * backoffMillis and formatClock are stateless helpers.
 */
package com.caldavia.sucha.core.keepalive

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 自动上报（保活）运行状态 —— **进程内单例**。
 *
 * 开关（[Snapshot.enabled]）、间隔、当天上报计数、最近上报时间、连续失败次数与最近错误/修复摘要
 * 持久化到 SharedPreferences，进程重启后从中恢复；运行态不持久化。
 */
object KeepAliveState {
    /**
     * Preference file name; the keys below are the fields written by persist and read back by
     * init.
     */
    private const val PREFS = "sucha_keepalive"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_INTERVAL = "interval_seconds"
    private const val KEY_LAST_REPORT = "last_report_at"
    private const val KEY_LAST_FIX = "last_fix_summary"
    private const val KEY_FAILS = "consecutive_failures"
    private const val KEY_LAST_ERROR = "last_error"
    private const val KEY_COUNT = "today_count"
    /**
     * Holds the yyyy-MM-dd day that today_count belongs to; it is compared with todayKey to decide
     * whether the count is stale.
     */
    private const val KEY_DAY = "count_day"

    /** 间隔选项固定三档。 */
    val INTERVAL_OPTIONS_SECONDS: List<Int> = listOf(30, 60, 120)
    /**
     * Used whenever a stored or requested interval is not one of the three options.
     */
    const val DEFAULT_INTERVAL_SECONDS: Int = 60

    /** 连续失败的退避上限：5 分钟。 */
    const val MAX_BACKOFF_SECONDS: Int = 300

    /**
     * Each change replaces the whole value in _state through copy, so collectors of state see one
     * consistent snapshot per update.
     */
    data class Snapshot(
        val enabled: Boolean = false,          // 意图（产品侧总开关）
        val running: Boolean = false,          // 前台服务是否在运行
        val intervalSeconds: Int = DEFAULT_INTERVAL_SECONDS,
        val lastReportAt: Long = 0L,           // 上次上报成功时刻（wall ms）
        val lastAttemptAt: Long = 0L,
        val todayCount: Int = 0,
        val consecutiveFailures: Int = 0,
        val lastError: String? = null,
        val lastFixSummary: String? = null,    // 上次成功上报带回的修复摘要
        /** 前台服务启动时刻（wall ms）；0 = 未运行。 */
        val serviceStartedAt: Long = 0L,
    ) {
        /** 用户已开启但前台服务没在跑。 */
        val pendingStart: Boolean get() = enabled && !running

        val lastReportText: String get() = formatClock(lastReportAt, "—")

        /** 距上次上报的相对描述。 */
        val lastReportAgeText: String
            get() {
                // Zero or a negative value means no successful report has been recorded.
                if (lastReportAt <= 0L) return "尚未上报"
                // Clamped to zero so a clock set backwards reads as "just now" instead of a
                // negative age.
                val diff = (System.currentTimeMillis() - lastReportAt).coerceAtLeast(0L)
                val s = diff / 1000
                // Example: a diff of 125000 ms gives s = 125, which prints "2 分钟前". A diff of 7300
                // s prints "2 小时前" through integer division.
                return when {
                    s < 10 -> "刚刚"
                    s < 60 -> "$s 秒前"
                    s < 3600 -> "${s / 60} 分钟前"
                    else -> "${s / 3600} 小时前"
                }
            }
    }

    /**
     * Guards init, setRunning and mutate so that their read-copy-write of _state cannot interleave
     * and lose updates.
     */
    private val lock = Any()
    private val _state = MutableStateFlow(Snapshot())

    val state: StateFlow<Snapshot> = _state.asStateFlow()
    /**
     * Volatile so the unlocked null check in init sees the value set under the lock. It stays null
     * until init runs.
     */
    @Volatile private var sp: SharedPreferences? = null

    /** 幂等，后续调用无副作用（从持久化恢复开关与计数）。 */
    fun init(context: Context) {
        // Fast path. The second check inside the lock stops two concurrent first calls from both
        // loading.
        if (sp != null) return
        synchronized(lock) {
            if (sp != null) return
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            sp = prefs
            val today = todayKey()
            _state.value = Snapshot(
                enabled = prefs.getBoolean(KEY_ENABLED, false),
                running = false,
                intervalSeconds = normalizeInterval(prefs.getInt(KEY_INTERVAL, DEFAULT_INTERVAL_SECONDS)),
                lastReportAt = prefs.getLong(KEY_LAST_REPORT, 0L),
                todayCount = if (prefs.getString(KEY_DAY, "") == today) prefs.getInt(KEY_COUNT, 0) else 0,
                consecutiveFailures = prefs.getInt(KEY_FAILS, 0),
                lastError = prefs.getString(KEY_LAST_ERROR, null),
                lastFixSummary = prefs.getString(KEY_LAST_FIX, null),
            )
        }
    }

    /** 用户意图：开/关自动上报。 */
    fun setEnabled(enabled: Boolean) = mutate { it.copy(enabled = enabled) }

    /** 上报间隔（秒）；取值只收敛到 [INTERVAL_OPTIONS_SECONDS]，其余回退默认。 */
    fun setIntervalSeconds(seconds: Int) {
        val norm = normalizeInterval(seconds)
        mutate { it.copy(intervalSeconds = norm) }
    }

    /**
     * Publishes without persisting, so running and serviceStartedAt are not written to
     * preferences.
     */
    fun setRunning(running: Boolean, startedAt: Long = 0L) = synchronized(lock) {
        val cur = _state.value
        // running=true 记本轮启动时刻：优先用传入值，其次沿用已知的，都没有就取当前时间
        val startAt = when {
            // Stopping always clears the start time.
            !running -> 0L
            startedAt > 0L -> startedAt
            cur.serviceStartedAt > 0L -> cur.serviceStartedAt
            else -> System.currentTimeMillis()
        }
        _state.value = cur.copy(running = running, serviceStartedAt = startAt)
    }

    fun onAttempt(at: Long = System.currentTimeMillis()) = mutate { it.copy(lastAttemptAt = at) }

    fun onReportSuccess(fixSummary: String? = null, at: Long = System.currentTimeMillis()) = mutate {
        // 跨天计数归零再 +1（key 也随之刷到今天）
        val sameDay = sp?.getString(KEY_DAY, "") == todayKey(at)
        it.copy(
            lastReportAt = at,
            lastAttemptAt = at,
            todayCount = if (sameDay) it.todayCount + 1 else 1,
            consecutiveFailures = 0,
            lastError = null,
            lastFixSummary = fixSummary ?: it.lastFixSummary,
        )
    }

    fun onReportFailure(message: String, at: Long = System.currentTimeMillis()) = mutate {
        it.copy(
            lastAttemptAt = at,
            consecutiveFailures = it.consecutiveFailures + 1,
            lastError = message.ifBlank { "上报失败" },
        )
    }

    /**
     * 下次尝试的退避间隔（毫秒）：按连续失败倍增 `间隔 × 2^min(n,4)`，上限 [MAX_BACKOFF_SECONDS]，
     * 再叠 ±10% 抖动，最少 10 秒。n = 连续失败次数。
     */
    fun backoffMillis(intervalSeconds: Int, consecutiveFailures: Int): Long {
        // Intervals under 10 s are raised to 10 s before doubling.
        val base = intervalSeconds.coerceAtLeast(10) * 1000L
        val shift = consecutiveFailures.coerceIn(0, 4)
        // Example: a 60 s interval with 2 failures gives 60000 × 4 = 240000 ms. With 3 failures,
        // 480000 is capped at 300000.
        val backoff = (base * (1L shl shift)).coerceAtMost(MAX_BACKOFF_SECONDS * 1000L)
        // Math.random() * 2 - 1 lies in [-1, 1), so jitter stays within ±10% of the capped value,
        // for example ±24000 ms on 240000.
        val jitter = (backoff * 0.1 * (Math.random() * 2.0 - 1.0)).toLong()
        return (backoff + jitter).coerceAtLeast(10_000L)
    }

    /** 时刻展示：`> 0` 才格式化为 HH:mm:ss，否则原样返回 [fallback]。 */
    fun formatClock(millis: Long, fallback: String = "—"): String = runCatching {
        // If formatting throws, runCatching returns the fallback.
        if (millis <= 0L) fallback else SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(millis))
    }.getOrDefault(fallback)

    private fun normalizeInterval(seconds: Int): Int =
        if (seconds in INTERVAL_OPTIONS_SECONDS) seconds else DEFAULT_INTERVAL_SECONDS

    private fun mutate(block: (Snapshot) -> Snapshot) = synchronized(lock) {
        val now = System.currentTimeMillis()
        val cur = _state.value
        // 跨天重置 todayCount
        val sameDay = sp?.getString(KEY_DAY, "")
        // A blank or missing stored day, such as before init or on the first run, keeps the
        // current count.
        val rolled = if (sameDay.isNullOrBlank() || sameDay == todayKey(now)) cur else cur.copy(todayCount = 0)
        val next = block(rolled)
        _state.value = next
        // Persisted after publishing. persist does nothing until init has set sp.
        persist(next)
    }

    private fun persist(s: Snapshot) {
        val p = sp ?: return
        runCatching {
            // apply() writes asynchronously. The stored day is the date at persist time, not the
            // event's at.
            p.edit()
                .putBoolean(KEY_ENABLED, s.enabled)
                .putInt(KEY_INTERVAL, s.intervalSeconds)
                .putLong(KEY_LAST_REPORT, s.lastReportAt)
                .putString(KEY_LAST_FIX, s.lastFixSummary)
                .putInt(KEY_FAILS, s.consecutiveFailures)
                .putString(KEY_LAST_ERROR, s.lastError)
                .putString(KEY_DAY, todayKey())
                .putInt(KEY_COUNT, s.todayCount)
                .apply()
        }
    }

    /**
     * Locale.US keeps the stored day string independent of the device locale, so equality checks
     * stay stable.
     */
    private fun todayKey(at: Long = System.currentTimeMillis()): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(at))
}
