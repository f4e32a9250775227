package com.caldavia.sucha.ui.tabs

import android.app.Application
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The guardian detail page and the demos it opens (G08, G09). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class GuardianDetailTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()
    private lateinit var nav: NavHostController

    private fun show(start: String) = compose.setContent {
        nav = rememberNavController()
        NavHost(nav, start) {
            composable("guardian/detail") { GuardianDetailScreen({ nav.popBackStack() }, { nav.navigate(it) }, {}) }
            composable("demo/track") { GuardianDemoScreen(GuardianDemoMode.TRACK) { nav.popBackStack() } }
            composable("demo/location") { Text("DEMO LOCATION") }
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theDetailPageOpensTheDemos() {
        show("guardian/detail")
        compose.onNodeWithText("轨迹回放").performClick()
        waitFor("08:02 离开家")
        compose.runOnIdle { nav.popBackStack() }
        compose.onNodeWithText("当前位置（演示）").performClick()
        waitFor("DEMO LOCATION")
    }
}
