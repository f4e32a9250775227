package com.caldavia.sucha.ui.query

import android.app.Application
import android.view.View
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.goOnline
import com.caldavia.sucha.testing.reportDevicePosition
import com.caldavia.sucha.ui.map2.find
import com.tencent.tencentmap.mapsdk.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The location map (Q12) shows the device position; its demo (Q13) shows the demo place; the map centres on each. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class LocationMapScreenTest {
    @get:Rule(order = 0) val host = ComposeHostRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    private fun waitFor(text: String) = compose.waitUntil(60_000) {
        reportDevicePosition(31.2304, 121.4737)
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theMapShowsTheDevicePositionAndTheDemoItsPlace() {
        reportDevicePosition(31.2304, 121.4737)
        goOnline()
        var demo by mutableStateOf(false)
        lateinit var view: View
        compose.setContent { view = LocalView.current; LocationMapScreen(onBack = {}, demo = demo) }
        waitFor("WGS84 31.23040, 121.47370")
        assertEquals(31.23, view.rootView.find<MapView>()!!.map.cameraPosition.target.latitude, 0.01)
        demo = true
        waitFor("演示位置")
        assertEquals(40.0, view.rootView.find<MapView>()!!.map.cameraPosition.target.latitude, 0.01)
    }
}
