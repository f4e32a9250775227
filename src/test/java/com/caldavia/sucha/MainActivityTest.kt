package com.caldavia.sucha

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.PrivacyConsent
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.testing.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/** S01–S04 and W02 through MainActivity as the manifest starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp")
class MainActivityTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun launch(route: String? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(app, MainActivity::class.java).apply { route?.let { putExtra("next_route", it) } })

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun newUserAgreesSeesMainTabsAndLogsInFromMine() {
        launch()
        compose.mainClock.autoAdvance = false // to catch the 2 s splash
        compose.onNodeWithText("同意并继续").performClick()
        assertTrue(PrivacyConsent.isAgreed(app))
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("SUCHA · POSITIONING").assertExists()
        compose.mainClock.advanceTimeBy(2_000)
        compose.mainClock.autoAdvance = true
        compose.waitUntil(30_000) { compose.onAllNodesWithText("SUCHA · POSITIONING").fetchSemanticsNodes().isEmpty() }
        waitForText("商城")
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("请登录").performClick()

        waitForText("验证码登录")
        compose.onNodeWithText("验证码登录").performClick()
        compose.onNodeWithText("我已阅读并同意").performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("13812345678")
        compose.onNodeWithText("获取验证码").performClick()
        compose.waitUntil(30_000) { stub.server.state.smsCodes["13812345678"] != null }
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(stub.server.state.smsCodes.getValue("13812345678").code)
        compose.onNodeWithText("登录").performClick()

        waitForText("商城")
        assertTrue(Session.isLoggedIn)
        compose.onNodeWithText("我的").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("请登录").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun recreatingTheActivityDoesNotShowTheSplashAgain() {
        PrivacyConsent.setAgreed(app)
        val scenario = launch()
        waitForText("商城")
        compose.waitUntil(30_000) { compose.onAllNodesWithText("SUCHA · POSITIONING").fetchSemanticsNodes().isEmpty() }
        compose.mainClock.autoAdvance = false
        scenario.recreate()
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("SUCHA · POSITIONING").assertDoesNotExist()
    }

    @Test
    fun decliningTheTermsClosesTheApp() {
        val scenario = launch()
        compose.onNodeWithText("不同意并退出").performClick()
        compose.waitForIdle()
        assertFalse(PrivacyConsent.isAgreed(app))
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun nextRouteExtraOpensThatRouteOverMain() {
        PrivacyConsent.setAgreed(app)
        val scenario = launch("placeholder?title=功能预告")
        waitForText("功能预告")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("商城")
        assertEquals(1, compose.onAllNodesWithText("商城").fetchSemanticsNodes().size)
    }

    private fun webUrls(v: View): List<String?> = if (v is WebView) listOf(shadowOf(v).lastLoadedUrl)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webUrls(g.getChildAt(it)) } }.orEmpty()

    @Test
    fun helpCentreOpensTheWebCustomerServicePage() { // W02
        PrivacyConsent.setAgreed(app)
        val scenario = launch("user2/help")
        waitForText("7×12 小时在线")
        compose.onAllNodesWithText("在线客服")[0].performScrollTo().performClick()
        val url = "${stub.url}/service.example/addons/kefu/index/index"
        compose.waitUntil(30_000) { var urls = emptyList<String?>(); scenario.onActivity { urls = webUrls(it.window.decorView) }; url in urls }
        assertTrue("请问有什么可以帮您" in URL(url).readText())
    }
}
