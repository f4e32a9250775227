package com.caldavia.sucha.ui.login

import android.Manifest
import android.app.Application
import androidx.compose.material3.Text
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.PrivacyConsent
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** L01–L04 through LoginScreen and LoginViewModel against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp") // a phone-sized screen, so the whole form is on it
class LoginScreenTest {
    @get:Rule(order = 0) val stub = StubServerRule()

    @get:Rule(order = 1) val host = ComposeHostRule()

    @get:Rule(order = 2) val compose = createComposeRule()

    private val phone = "13812345678"

    /** The login route as the root adapter (LoginEntry) wires it, with a real NavController. */
    private fun showLogin() = compose.setContent {
        val nav = rememberNavController()
        NavHost(nav, startDestination = "login") {
            composable("login") {
                LoginScreen(
                    onLoginSuccess = { if (Session.isLoggedIn) nav.navigate("main") { popUpTo(0) { inclusive = true } } },
                    onOpenAgreement = { id, title -> nav.navigate("agreement/$id?title=$title") },
                )
            }
            composable("main") { Text("MAIN") }
            composable("agreement/{id}?title={title}") { Text("AGREEMENT ${it.arguments?.getString("id")} ${it.arguments?.getString("title")}") }
        }
    }

    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun field(index: Int): SemanticsNodeInteraction =
        compose.onAllNodes(hasSetTextAction())[index]

    @Test
    fun smsCodeLogin_wrongCodeRefused_rightCodeLogsIn() {
        showLogin()
        compose.onNodeWithText("验证码登录").performClick()
        compose.onNodeWithText("我已阅读并同意").performClick()
        field(0).performTextInput("13812")
        compose.onNodeWithText("获取验证码").performClick()
        waitForText("手机号格式不正确")
        assertNull(stub.server.state.smsCodes["13812"])

        field(0).performTextReplacement(phone)
        compose.onNodeWithText("获取验证码").performClick()
        // sent: the button counts down, so no second send meanwhile
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("s 后重发", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        val code = stub.server.state.smsCodes.getValue(phone).code
        val wrong = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        field(1).performTextInput(wrong)
        compose.onNodeWithText("登录").performClick()
        waitForText("验证码错误")
        assertFalse(Session.isLoggedIn)

        field(1).performTextReplacement(code)
        compose.onNodeWithText("登录").performClick()
        waitForText("MAIN")
        assertEquals(stub.server.state.tokens.keys.single(), Session.token)
        assertEquals(phone, Session.userInfo()?.phoneNumber)
    }

    @Test
    fun oneTapLogin_gateThenUnavailable_fallsBackToCodeLogin() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        showLogin()
        compose.onNodeWithText("本机号码一键登录").performClick()
        compose.onNodeWithText("同意并继续").performClick()
        waitForText("当前网络环境不支持本机号码一键登录，请开启移动数据或使用验证码登录")
        assertFalse(Session.isLoggedIn)
        compose.onNodeWithText("验证码登录").performClick()
        compose.onNode(hasText("请输入 11 位手机号")).assertExists()
    }

    @Test
    fun wechatLogin_withoutWeChatApp_showsAppMessage() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        PrivacyConsent.setAgreed(app)
        PrivacyConsent.initSdksAfterConsent(app)
        showLogin()
        compose.onNodeWithText("我已阅读并同意").performClick()
        compose.onNodeWithText("微信登录").performClick()
        waitForText("请先安装微信客户端后重试")
        assertFalse(Session.isLoggedIn)
    }

    @Test
    fun terms_refusedUntilAccepted_linksOpenAgreements() {
        showLogin()
        compose.onNodeWithText("验证码登录").performClick()
        field(0).performTextInput(phone)
        compose.onNodeWithText("获取验证码").performClick()
        compose.onNodeWithText("不同意").performClick()
        compose.waitForIdle()
        compose.onAllNodesWithText("同意并继续").assertCountEquals(0)
        assertNull(stub.server.state.smsCodes[phone])

        compose.onNodeWithText("《隐私条款》").performClick()
        waitForText("AGREEMENT 3 隐私条款")
    }
}
