package com.caldavia.sucha.ui.keepalive

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.activity.ComponentActivity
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
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.keepalive.KeepAliveService
import com.caldavia.sucha.core.keepalive.KeepAliveState
import com.caldavia.sucha.testing.StubServerRule
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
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

    @get:Rule(order = 1) val host = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 2) val compose = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val http = OkHttpClient()

    private fun call(path: String, body: String? = null) = Request.Builder().url("${stub.url}/$path")
        .apply { if (body != null) post(body.toRequestBody("application/json".toMediaType())) }.build()
        .let { http.newCall(it).execute().use { r -> Json.parseToJsonElement(r.body!!.string()).jsonObject } }

    /** The stand-in's real SMS-code login; the token goes where the app keeps it. */
    private fun logIn(phone: String) {
        call("sucha.example/api/send", """{"phone":"$phone"}""")
        val code = call("__stub/sms?mobile=$phone")["code"]!!.jsonPrimitive.content
        Session.saveLogin(call("sucha.example/api/login", """{"phone":"$phone","code":"$code"}""")["data"]!!.jsonObject["token"]!!.jsonPrimitive.content)
    }

    /**
     * Under Robolectric the AMap SDK (tried before the system provider) answers only a new client's
     * first request (it gives up after a few real seconds); a reused client never answers. So the
     * test leaves a new client behind for whatever locates next in this JVM.
     */
    private fun freshAmapClient() =
        com.caldavia.sucha.core.loc.AmapLocator::class.java.getDeclaredField("client").apply { isAccessible = true }
            .set(com.caldavia.sucha.core.loc.AmapLocator, null)

    @Test
    fun switchOn_reportsPositionCountsToday_nextRoundAfterChosenInterval_switchOffStops() {
        // KeepAliveState is a process singleton: bind it to this test's preferences
        KeepAliveState::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(KeepAliveState, null)
        logIn("13812345678")
        val me = stub.server.state.tokens.values.single()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = ROUTE_KEEPALIVE) {
                registerKeepAlive(nav)
                composable("login") { Text("LOGIN") }
            }
        }
        compose.onNodeWithText("30 秒").performClick()
        compose.onNodeWithContentDescription("自动上报开关").performClick()
        // the host plays the system: it runs the foreground service the screen asked for
        val intent = shadowOf(app).nextStartedService
        assertEquals(KeepAliveService::class.java.name, intent.component?.className)
        Robolectric.buildService(KeepAliveService::class.java, intent).create().startCommand(0, 1)

        fun points() = stub.server.state.fixes.count { it.userId == me }
        val looper = shadowOf(Looper.getMainLooper())
        // one round: the host's GPS reports each (looper) second until the stand-in holds the point
        // and the app has its answer
        val deadline = System.nanoTime() + 90_000_000_000L
        while (points() < 1 && System.nanoTime() < deadline) {
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 31.2304; longitude = 121.4737; accuracy = 10f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            looper.idleFor(Duration.ofSeconds(1))
            Thread.sleep(30)
        }
        while (KeepAliveState.state.value.todayCount < 1 && System.nanoTime() < deadline) { looper.idle(); Thread.sleep(10) }
        // the next round starts when the chosen 30 s have passed, not before
        val attempted = KeepAliveState.state.value.lastAttemptAt
        looper.idleFor(Duration.ofSeconds(29))
        assertEquals(attempted, KeepAliveState.state.value.lastAttemptAt)
        Thread.sleep(5)
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(KeepAliveState.state.value.lastAttemptAt > attempted)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("1 次").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("运行中").assertExists()
        assertEquals(31.2304, stub.server.state.fixes.single { it.userId == me }.lat, 1e-6)

        compose.onNodeWithContentDescription("自动上报开关").performClick()
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals(false, KeepAliveState.state.value.enabled)
        freshAmapClient()
    }
}
