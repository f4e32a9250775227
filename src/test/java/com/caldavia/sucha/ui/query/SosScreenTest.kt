package com.caldavia.sucha.ui.query

import android.app.Application
import android.content.ClipboardManager
import android.location.LocationManager
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.reportDevicePosition
import com.caldavia.sucha.testing.logIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** SOS (Q14, Q16): send to a contact with and without the device position; history; a wrong number is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class SosScreenTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    @Before fun logInFirst() { stub.logIn("13900003333") }

    private fun show() = compose.setContent {
        val nav = rememberNavController()
        NavHost(nav, "sos") {
            composable("login") { Text("LOGIN PAGE") }
            composable("sos") { SosScreen(onBack = { nav.popBackStack() }, onRequireLogin = { nav.navigate("login") }) }
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(60_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() ||
            runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun sos(contact: String) {
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(contact)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("一键求救", substring = true))
        compose.onNodeWithText("一键求救", substring = true).performClick()
    }

    @Test
    fun sosGoesOutWithTheDevicePositionAndIsListedAndAWrongNumberIsRefused() {
        reportDevicePosition(31.2304, 121.4737)
        show()
        waitFor("121.")
        sos("1380013")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        sos("13800138000")
        waitFor("求救号码 138****8000")
        val record = stub.server.state.sos.single()
        val (lat, lon) = CoordTransform.wgs84ToGcj02(31.2304, 121.4737)
        assertEquals(lat, record.lat!!, 1e-6)
        assertEquals(lon, record.lon!!, 1e-6)
        assertEquals("13800138000", record.phone)
    }

    @Test
    fun withoutAPositionTheUserConfirmsAndTheSosGoesOutWithoutOne() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        show()
        sos("13800138000")
        waitFor("发送位置为空，是否继续？")
        compose.onNodeWithText("发送").performClick()
        waitFor("求救号码 138****8000")
        assertNull(stub.server.state.sos.single().lat)
    }

    @Test
    fun theSmsSosCarriesTheGcj02Position() {
        reportDevicePosition(31.2304, 121.4737)
        show()
        waitFor("121.")
        compose.onNode(hasSetTextAction()).performTextInput("13800138000")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("短信直发求救"))
        compose.onNodeWithText("短信直发求救").performClick()
        // No messaging app here, so the text goes to the clipboard.
        val clipboard = ApplicationProvider.getApplicationContext<Application>().getSystemService(ClipboardManager::class.java)
        val (lat, lon) = CoordTransform.wgs84ToGcj02(31.2304, 121.4737)
        compose.waitUntil(30_000) { clipboard.primaryClip?.getItemAt(0)?.text?.contains(String.format(Locale.US, "%.6f, %.6f", lat, lon)) == true }
    }

    @Test
    fun aFailedHistoryLoadOffersARetry() {
        stub.server.shutdown()
        show()
        waitFor("加载失败，点击重试")
    }
}
