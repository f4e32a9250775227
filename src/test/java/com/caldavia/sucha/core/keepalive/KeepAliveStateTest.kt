package com.caldavia.sucha.core.keepalive

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The keep-alive rules: back-off after failures, and today's count that starts again on a new day. */
@RunWith(RobolectricTestRunner::class)
class KeepAliveStateTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** KeepAliveState is a process singleton: each test binds it to this test's preferences. */
    @Before
    fun rebind() {
        KeepAliveState::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(KeepAliveState, null)
    }

    @Test
    fun backoffDoublesPerFailureUpToFiveMinutesWithJitter() {
        repeat(20) {
            assertTrue(KeepAliveState.backoffMillis(60, 0) in 54_000L..66_000L)
            assertTrue(KeepAliveState.backoffMillis(60, 1) in 108_000L..132_000L)
            assertTrue(KeepAliveState.backoffMillis(30, 2) in 108_000L..132_000L)
            // capped at 300 s before the ±10 % jitter
            assertTrue(KeepAliveState.backoffMillis(120, 3) in 270_000L..330_000L)
            assertTrue(KeepAliveState.backoffMillis(30, 9) in 270_000L..330_000L)
        }
    }

    @Test
    fun todaysCountRestartsOnANewDay_successClearsFailures() {
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() - 86_400_000L))
        app.getSharedPreferences("sucha_keepalive", Context.MODE_PRIVATE).edit()
            .putString("count_day", yesterday).putInt("today_count", 7).putInt("interval_seconds", 45).commit()
        KeepAliveState.init(app)
        assertEquals(0, KeepAliveState.state.value.todayCount)
        assertEquals(60, KeepAliveState.state.value.intervalSeconds)

        KeepAliveState.onReportFailure("网络异常")
        KeepAliveState.onReportFailure("")
        assertEquals(2, KeepAliveState.state.value.consecutiveFailures)
        assertEquals("上报失败", KeepAliveState.state.value.lastError)
        KeepAliveState.onReportSuccess("±10 m · GPS · 刚刚")
        KeepAliveState.onReportSuccess()
        val s = KeepAliveState.state.value
        assertEquals(2, s.todayCount)
        assertEquals(0, s.consecutiveFailures)
        assertNull(s.lastError)
        assertEquals("±10 m · GPS · 刚刚", s.lastFixSummary)
    }
}
