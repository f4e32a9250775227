package com.caldavia.sucha.ui.query

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.reportDevicePosition
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The location map (Q12) shows the device position; its demo (Q13) shows the demo place. */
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
        var demo by mutableStateOf(false)
        compose.setContent { LocationMapScreen(onBack = {}, demo = demo) }
        waitFor("WGS84 31.23040, 121.47370")
        demo = true
        waitFor("演示位置")
    }
}
