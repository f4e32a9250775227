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
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.LocationRequestBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.buyVip
import com.caldavia.sucha.testing.logIn
import com.caldavia.sucha.ui.authz.AuthzRepository
import com.caldavia.sucha.ui.map2.registerMap2
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Guardian tab (G01, G02/M10, G05, G08, G09): guarded people from granted requests, locate on the map, remove; demos. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class GuardianTabTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()
    private lateinit var nav: NavHostController

    private fun show(start: String) = compose.setContent {
        nav = rememberNavController()
        NavHost(nav, start) {
            composable("guardian") { GuardianTab({ nav.navigate(it) }, {}, {}, { nav.navigate("guardian/detail") }) }
            composable("guardian/detail") { GuardianDetailScreen({ nav.popBackStack() }, { nav.navigate(it) }, {}) }
            composable("demo/track") { GuardianDemoScreen(GuardianDemoMode.TRACK) { nav.popBackStack() } }
            composable("demo/location") { Text("DEMO LOCATION") }
            registerMap2(nav)
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun aGrantedPersonIsGuardedLocatedAndRemoved() {
        stub.logIn("13900002222")
        stub.logIn("13900001111")
        stub.buyVip(1)
        runBlocking { Api.service.requestLocation(LocationRequestBody(1, "13900002222")).unwrap() }
        stub.logIn("13900002222")
        runBlocking { AuthzRepository.grant(AuthzRepository.loadMyAuth(0).entries.single(), 7, 30.5, 114.3) }
        stub.logIn("13900001111")

        show("guardian")
        waitFor("139****2222")
        compose.onNodeWithText("已守护 1 人", substring = true).assertExists()
        compose.onNodeWithText("定位").performClick()
        waitFor("已授权定位")
        waitFor("30.5")
        compose.runOnIdle { nav.popBackStack() }
        waitFor("删除")
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("确认删除").performClick()
        waitFor("妈妈")
        compose.onNodeWithText("当前为演示数据", substring = true).assertExists()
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
