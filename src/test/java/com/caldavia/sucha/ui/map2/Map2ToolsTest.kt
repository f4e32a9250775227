package com.caldavia.sucha.ui.map2

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.logIn
import java.time.Duration
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.core.net.Map2Prefs
import com.caldavia.sucha.core.net.OpenMeteoApi
import com.caldavia.sucha.testing.StubServerRule
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

/** The map tools (M01–M05) through their screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Map2ToolsTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()

    private fun hasText(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(30_000) { hasText(text, substring) }

    /** Waits while the device keeps reporting its position at (31.2304, 121.4737). */
    private fun waitAtDevice(condition: () -> Boolean) = compose.waitUntil(60_000) {
        reportFix(31.2304, 121.4737)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        condition()
    }

    @Test
    fun toolsPageOpensTheWeatherOfTheDevicePosition() {
        allowLocation()
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, "map2/tools") {
                composable("map2/tools") { Map2ToolsScreen(onBack = { nav.popBackStack() }, onOpen = { nav.navigate(it) }) }
                composable("map2/weather") { Map2WeatherScreen(onBack = { nav.popBackStack() }) }
            }
        }
        compose.onNodeWithText("天气预报").performClick()
        val forecast = runBlocking { OpenMeteoApi.fetch(31.2304, 121.4737) }
        val now = forecast.current!!
        waitAtDevice { hasText(OpenMeteoApi.wmoText(now.weatherCode)) }
        compose.onNodeWithText(now.temperature.roundToInt().toString()).assertExists()
        compose.onNodeWithText("${now.humidity.roundToInt()}%").assertExists()
        compose.onNodeWithText(OpenMeteoApi.windPowerText(now.windSpeed)).assertExists()
        assertEquals(4, compose.onAllNodesWithText(" ~ ", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun measureShowsDistanceAndAreaOfTappedPoints() {
        allowLocation()
        compose.setContent { Map2MeasureScreen(onBack = {}) }
        waitAtDevice { (compose.activity.window.decorView.find<MapView>()?.width ?: 0) > 0 }
        val view = compose.activity.window.decorView.find<MapView>()!!
        val (cx, cy) = view.width / 2f to view.height / 2f
        compose.onNodeWithText("测面积").performClick()
        compose.runOnUiThread { view.tap(cx, cy); view.tap(cx + 100, cy) }
        waitForText("2 个")
        compose.onNodeWithText("至少选 3 个点").assertExists()
        compose.runOnUiThread { view.tap(cx + 100, cy + 100) }
        waitForText("3 个")
        val points = view.map.markers.map { it.position.latitude to it.position.longitude }
        assertEquals(3, points.size)
        compose.onNodeWithText(map2FmtArea(map2PolygonAreaM2(points))).assertExists()
        compose.onNodeWithText("撤销").performClick()
        waitForText("至少选 3 个点")
        // A drag and pinch move the camera; the next tap's update keeps it there.
        val panned = LatLng(39.95, 116.45)
        compose.runOnUiThread { view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(panned, 15f)) }
        compose.runOnUiThread { view.tap(cx, cy) }
        waitForText("3 个")
        assertEquals(panned, view.map.cameraPosition.target)
        assertEquals(15f, view.map.cameraPosition.zoom)
    }

    @Test
    fun compassTurnsWithTheSensorAndKeepsTheChosenStyle() {
        stub.logIn("13800000013")
        val app = compose.activity.application
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, "map2/compass") {
                composable("map2/compass") {
                    Map2CompassScreen(onBack = { nav.popBackStack() }, onOpenStyles = { nav.navigate("map2/compass/styles") })
                }
                composable("map2/compass/styles") { Map2CompassStyleScreen(onBack = { nav.popBackStack() }) }
            }
        }
        waitForText("当前 4 款", substring = true)
        compose.runOnUiThread {
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                    .setValues(floatArrayOf(90f, 0f, 0f)).build(),
            )
        }
        waitForText("90°")
        compose.onNodeWithText("东").assertExists()
        compose.onAllNodesWithText("切换")[0].performClick()
        waitForText("样式 2")
        compose.onNodeWithText("样式 2").performClick()
        waitForText("当前 4 款", substring = true)
        assertEquals("https://service.example/static/img/compass2.png", Map2Prefs.compassImage(app))
    }
}
