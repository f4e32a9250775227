package com.caldavia.sucha.ui.keepalive

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.keepalive.KeepAliveService
import com.caldavia.sucha.core.keepalive.KeepAliveState
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn
import com.caldavia.sucha.testing.ComposeHostRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** T03: switching keep-alive on reports the device position to the stand-in at the chosen interval. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp")
class KeepAliveScreenTest {
    @get:Rule(order = 0) val stub = StubServerRule()

    @get:Rule(order = 1) val host = ComposeHostRule()

    @get:Rule(order = 2) val compose = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun show() = compose.setContent {
        val nav = rememberNavController()
        NavHost(nav, startDestination = ROUTE_KEEPALIVE) {
            registerKeepAlive(nav)
            composable("login") { Text("LOGIN") }
        }
    }

    @Test
    fun switchOnLoggedOut_opensLogin() {
        show()
        compose.onNodeWithText("登录后才能上报位置").assertExists()
        compose.onNodeWithContentDescription("自动上报开关").performClick()
        compose.onNodeWithText("LOGIN").assertExists()
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun ageCountsOnAsTimePasses() {
        KeepAliveState::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(KeepAliveState, null)
        show()
        // the wall clock is real here: a report 15 s ago, then 5 s more
        val at = System.currentTimeMillis() - 15_000
        KeepAliveState.onReportSuccess(at = at)
        compose.onNodeWithText("15 秒前").assertExists()
        Thread.sleep(at + 20_000 - System.currentTimeMillis())
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("20 秒前").assertExists()
    }

    @Test
    fun switchOn_reportsAtTheChosenInterval_countsToday_switchOffStops() {
        // KeepAliveState is a process singleton: bind it to this test's preferences
        KeepAliveState::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(KeepAliveState, null)
        val me = stub.logIn("13812345678")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        show()
        compose.onNodeWithText("30 秒").performClick()
        compose.onNodeWithContentDescription("自动上报开关").performClick()
        // the host plays the system: it runs the foreground service the screen asked for
        val intent = shadowOf(app).nextStartedService
        assertEquals(KeepAliveService::class.java.name, intent.component?.className)
        Robolectric.buildService(KeepAliveService::class.java, intent).create().startCommand(0, 1)

        fun points() = stub.server.state.fixes.count { it.userId == me }
        val looper = shadowOf(Looper.getMainLooper())
        // the host's GPS reports every half (looper) second until the stand-in holds [n] points and the app has the answer
        fun runUntil(n: Int) {
            val deadline = System.nanoTime() + 60_000_000_000L
            while ((points() < n || KeepAliveState.state.value.todayCount < n) && System.nanoTime() < deadline) {
                shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = 31.2304; longitude = 121.4737; accuracy = 10f
                    time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                })
                looper.idleFor(Duration.ofMillis(500))
                Thread.sleep(10)
            }
        }
        runUntil(1)
        // the next round starts when the chosen 30 s have passed, not before
        val attempted = KeepAliveState.state.value.lastAttemptAt
        looper.idleFor(Duration.ofSeconds(29))
        assertEquals(attempted, KeepAliveState.state.value.lastAttemptAt)
        Thread.sleep(5)
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(KeepAliveState.state.value.lastAttemptAt > attempted)
        runUntil(2)
        assertEquals(listOf(31.2304, 31.2304), stub.server.state.fixes.filter { it.userId == me }.map { it.lat })
        compose.waitUntil(30_000) { compose.onAllNodesWithText("2 次").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("运行中").assertExists()

        compose.onNodeWithContentDescription("自动上报开关").performClick()
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals(false, KeepAliveState.state.value.enabled)
    }
}
