package com.caldavia.sucha.core.keepalive

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.caldavia.sucha.core.loc.AddressResolver
import com.caldavia.sucha.core.loc.Locator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 定位守护前台服务：常驻「定位守护运行中」通知，按 [KeepAliveState] 的间隔取一次定位并上报，
 * 连续失败时按 [KeepAliveState.backoffMillis] 退避；登录态失效即停止并关掉开关。
 */
class KeepAliveService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var loop: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        KeepAliveState.init(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startInForeground()
        KeepAliveState.setRunning(true)
        if (loop?.isActive != true) loop = scope.launch { runRounds() }
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        KeepAliveState.setRunning(false)
        super.onDestroy()
    }

    private suspend fun runRounds() {
        while (scope.isActive && KeepAliveState.state.value.enabled) {
            when (val outcome = round()) {
                is RoundOutcome.Success -> KeepAliveState.onReportSuccess(outcome.fixSummary)
                is RoundOutcome.Degraded -> KeepAliveState.onReportFailure(outcome.reason)
            }
            if (!KeepAliveState.state.value.enabled) break
            val s = KeepAliveState.state.value
            delay(
                if (s.consecutiveFailures == 0) s.intervalSeconds * 1000L
                else KeepAliveState.backoffMillis(s.intervalSeconds, s.consecutiveFailures)
            )
        }
        stopSelf()
    }

    /** 一轮：定位 → 地址 → 上报。 */
    private suspend fun round(): RoundOutcome {
        KeepAliveState.onAttempt()
        val fix = runCatching { Locator.currentFix(this) }.getOrNull()
            ?: return RoundOutcome.Degraded(Locator.lastStatusText ?: "定位失败")
        val address = runCatching { AddressResolver.resolve(this, fix) }.getOrDefault("")
        return when (val result = LocationReporter.report(fix, address)) {
            ReportResult.Success -> RoundOutcome.Success(fix.summary)
            is ReportResult.Failure -> {
                if (result.unauthorized) KeepAliveState.setEnabled(false)
                RoundOutcome.Degraded(result.message)
            }
        }
    }

    private fun startInForeground() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "定位守护", NotificationManager.IMPORTANCE_LOW))
        }
        @Suppress("DEPRECATION")
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, CHANNEL_ID) else Notification.Builder(this)
        val notification = builder
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("定位守护运行中")
            .setContentText("每 ${KeepAliveState.state.value.intervalSeconds} 秒上报一次位置")
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        private const val CHANNEL_ID = "sucha_keepalive"
        private const val NOTIFICATION_ID = 1207

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, KeepAliveService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, KeepAliveService::class.java))
        }
    }
}
