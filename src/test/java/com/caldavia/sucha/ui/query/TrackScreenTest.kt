package com.caldavia.sucha.ui.query

import android.app.Application
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.reportDevicePosition
import com.caldavia.sucha.testing.logIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Track (Q17): record the device position as track points and list them back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class TrackScreenTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    private fun waitFor(text: String, position: Pair<Double, Double>? = null) = compose.waitUntil(60_000) {
        position?.let { reportDevicePosition(it.first, it.second) }
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun shown(lat: Double, lon: Double) = CoordTransform.wgs84ToGcj02(lat, lon).let { (a, b) -> "${formatCoord(a)}, ${formatCoord(b)}" }

    @Test
    fun recordedPositionsComeBackAsTheTrack() {
        stub.logIn("13900004444")
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, "track") {
                composable("login") { Text("LOGIN PAGE") }
                composable("track") { TrackScreen(onBack = { nav.popBackStack() }, onNeedAuth = { nav.navigate("login") }) }
            }
        }
        waitFor("暂无轨迹点")
        for (p in listOf(31.2304 to 121.4737, 31.2400 to 121.4800)) {
            reportDevicePosition(p.first, p.second)
            compose.waitUntil(60_000) { compose.onAllNodes(hasText("记录当前位置")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("记录当前位置").performClick()
            waitFor(shown(p.first, p.second), position = p)
        }
        waitFor("2 个")
        compose.onNodeWithText("今天").performClick()
        compose.onNodeWithText(shown(31.2304, 121.4737)).performClick()
        waitFor("±10 m") // the accuracy the device reported with the point
    }
}
