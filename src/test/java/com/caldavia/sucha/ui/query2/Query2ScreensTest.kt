package com.caldavia.sucha.ui.query2

import android.app.Application
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.core.net.isQuery2EndpointMissing
import com.caldavia.sucha.core.net.isQuery2Unauthorized
import com.caldavia.sucha.core.net.query2ErrorText
import com.caldavia.sucha.stubserver.publishNotice
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response

/** The query2 pages: the feature index (Q2-01), the defaulter search with its history (Q2-02, Q2-03) and a notice (Q2-06). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h2400dp")
class Query2ScreensTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    @Before fun logInFirst() { stub.logIn("13900002222") }

    private lateinit var nav: NavHostController

    private fun show(start: String) = compose.setContent {
        nav = rememberNavController()
        NavHost(nav, start) {
            composable("login") { Text("LOGIN PAGE") }
            composable("query/plate-value") { Text("PLATE PAGE") }
            registerQuery2(nav)
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun search(name: String, id: String) {
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextClearance(); fields[0].performTextInput(name)
        fields[1].performTextClearance(); fields[1].performTextInput(id)
        compose.onNodeWithText("开始查询").performClick()
    }

    @Test
    fun allFeaturesOpensTheChosenRoute() {
        show("query2/all")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("车牌估值"))
        compose.onNodeWithText("车牌估值").performClick()
        waitFor("PLATE PAGE")
    }

    @Test
    fun defaulterSearchShowsCasesAndKeepsEachSearchInHistory() {
        show("query2/defaulter")
        search("张测试", "110101199001011234")
        waitFor("命中失信记录 1 条")
        search("李示例", "110101199001015678")
        compose.waitUntil(30_000) { stub.server.state.defaulterHistory.size == 2 }
        waitFor("命中失信记录 1 条")
        compose.onNodeWithText("查询记录").performClick()
        waitFor("HISTORY · 2")
        compose.onNodeWithText("张测试").assertExists()
        compose.onNodeWithText("李示例").assertExists()
    }

    @Test
    fun defaulterFormRefusesMissingFieldsAndSendsAStrangerToLogin() {
        show("query2/defaulter")
        search("", "110101199001011234")
        compose.waitUntil(30_000) { ShadowToast.getTextOfLatestToast() == "姓名/企业名称不能为空" }
        search("张测试", "1101011990")
        compose.waitUntil(30_000) { ShadowToast.getTextOfLatestToast() == "请输入18位身份证号" }
        assertTrue(stub.server.state.defaulterHistory.isEmpty())
        Session.clear()
        search("张测试", "110101199001011234")
        waitFor("LOGIN PAGE")
    }

    @Test
    fun noticeShowsItsTitleAndHtmlAsLinesAndAnUnknownOneTheRefusal() {
        val id = stub.server.publishNotice("停机维护公告", "<p>今晚维护</p><p>请提前&nbsp;保存</p>")
        show("query2/all")
        compose.runOnUiThread { nav.navigate("query2/notice?noticeId=$id") }
        waitFor("停机维护公告")
        compose.onNodeWithText("今晚维护").assertExists()
        compose.onNodeWithText("请提前 保存").assertExists()
        compose.runOnUiThread { nav.navigate("query2/notice?noticeId=999999") }
        waitFor("公告不存在") // the server's refusal, shown with a retry
    }

    @Test
    fun errorsAreSortedIntoLoginMissingEndpointAndMessage() {
        fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))
        assertTrue(http(401).isQuery2Unauthorized() && ApiException(401, "x").isQuery2Unauthorized())
        assertTrue(listOf(http(404), http(405), http(501), ApiException(404, "x")).all { it.isQuery2EndpointMissing() })
        assertFalse(http(500).isQuery2EndpointMissing() || ApiException(500, "x").isQuery2Unauthorized())
        assertEquals("接口暂不可用（HTTP 404）", http(404).query2ErrorText())
        assertEquals("余额不足", ApiException(500, "余额不足").query2ErrorText())
    }
}
