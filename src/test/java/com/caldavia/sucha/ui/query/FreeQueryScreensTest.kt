package com.caldavia.sucha.ui.query

import android.app.Application
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.stubserver.CITIES
import com.caldavia.sucha.stubserver.cityOf
import com.caldavia.sucha.stubserver.operatorOf
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn
import com.caldavia.sucha.ui.query2.registerQuery2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The free queries (Q01–Q06) and the online-state pages they lead to (Q2-04, Q2-05), through their screens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FreeQueryScreensTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    @Before fun logInFirst() { stub.logIn("13900001111") }

    /** The query routes as the root registers them; login is a marker page. */
    private fun show(start: String) = compose.setContent {
        val nav = rememberNavController()
        NavHost(nav, start) {
            composable("login") { Text("LOGIN PAGE") }
            composable("query/phone-place") {
                PhonePlaceScreen({ nav.popBackStack() }, { nav.navigate("query/history?type=1&title=${Uri.encode("号码检测记录")}") }, { nav.navigate("login") })
            }
            composable("query/register-time") { RegisterTimeScreen({ nav.popBackStack() }, {}, { nav.navigate("login") }) }
            composable("query/online-state") {
                OnlineStateScreen({ nav.popBackStack() }, { nav.navigate("query2/online-state/history") }, { nav.navigate("login") })
            }
            composable("query/ip") { IpLocateScreen({ nav.popBackStack() }, { nav.navigate("login") }) }
            composable("query/plate-value") { PlateValueScreen({ nav.popBackStack() }, { nav.navigate("login") }) }
            composable(
                "query/history?type={type}&title={title}",
                arguments = listOf(navArgument("type") { type = NavType.IntType; defaultValue = 1 }, navArgument("title") { defaultValue = "" }),
            ) { e -> FreeHistoryScreen(e.arguments!!.getString("title")!!, e.arguments!!.getInt("type"), { nav.popBackStack() }, { nav.navigate("login") }) }
            registerQuery2(nav)
        }
    }

    private fun query(input: String) {
        compose.onNode(hasSetTextAction()).performTextInput(input)
        compose.onNodeWithText("立即查询").performClick()
    }

    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun phonePlaceShowsAreaAndCarrierAndKeepsEachQueryInHistory() {
        show("query/phone-place")
        for (phone in listOf("13812345678", "18600001234")) {
            compose.onNode(hasSetTextAction()).performTextClearance()
            query(phone)
            val c = cityOf(phone)
            waitFor("${c.province} ${c.city}")
            compose.onNodeWithText(operatorOf(phone)).assertExists()
        }
        compose.onNodeWithText("查询记录").performClick()
        waitFor("共 2 条查询记录")
        compose.onNodeWithText("13812345678").assertExists()
        compose.onNodeWithText("18600001234").assertExists()
    }

    @Test
    fun registerTimeShowsTheTenureBand() {
        show("query/register-time")
        query("13800138000")
        waitFor("入网时长")
        waitFor("6个月以内") // the stand-in's band for a digit sum of 24
    }

    @Test
    fun ipLocateShowsThePlaceOfTheAddressRange() {
        show("query/ip")
        query("114.114.114.114")
        val c = CITIES[(114 * 256 + 114) % CITIES.size]
        waitFor("中国 ${c.province} ${c.city}")
    }

    @Test
    fun plateValueShowsProvinceAndScore() {
        show("query/plate-value")
        query("京a88888")
        waitFor("北京 A")
        assertEquals(2, compose.onAllNodesWithText("京A88888").fetchSemanticsNodes().size) // plate and valuation number, upper-cased
        compose.onNodeWithText("极品靓号").assertExists()
    }

    @Test
    fun onlineStateResultIsKeptAndOpensFromItsHistory() {
        show("query/online-state")
        query("13900001117") // last digit 7 → 单停/停机/预销号
        waitFor("单停/停机/预销号")
        compose.onNodeWithText("查询记录").performClick()
        waitFor("13900001117")
        compose.onNodeWithText("13900001117").performClick()
        waitFor("查询成功!")
        compose.onNodeWithText("单停/停机/预销号").assertExists()
    }

    @Test
    fun malformedInputIsRefusedBeforeAnyRequest() {
        show("query/phone-place")
        query("1381234")
        compose.waitForIdle()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(stub.server.state.freeRows.isEmpty())
        compose.onNodeWithText("查询结果").assertDoesNotExist()
    }

    @Test
    fun anExpiredLoginSendsTheUserToLogin() {
        show("query/phone-place")
        Session.saveLogin("no-such-token")
        query("13812345678")
        waitFor("LOGIN PAGE")
    }
}
