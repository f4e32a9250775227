package com.caldavia.sucha.ui.authz

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.LocationRequestBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.buyVip
import com.caldavia.sucha.testing.reportDevicePosition
import com.caldavia.sucha.testing.logIn
import com.caldavia.sucha.ui.query.LocationHistoryScreen
import com.caldavia.sucha.ui.query.LocationRequestScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** Location requests between two users (Q07, Q09, Q11, A01–A03): request, prompt, grant / refuse / revoke, position and its copy. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class LocationAuthzFlowTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()
    private lateinit var nav: NavHostController
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The prompt keeps what it saw in the app-wide store; later tests start without it. */
    @After fun clearPending() = AuthzPendingStore.clear()

    private val requester = "13900001111"
    private val target = "13900002222"

    /** The routes as the root registers them, with the global prompt on top; login and vip are marker pages. */
    private fun show(start: String) = compose.setContent {
        nav = rememberNavController()
        NavHost(nav, start) {
            composable("home") { Text("HOME") }
            composable("login") { Text("LOGIN PAGE") }
            composable("vip") { Text("VIP PAGE") }
            composable("query/location?type={type}", arguments = listOf(navArgument("type") { type = NavType.IntType; defaultValue = 1 })) { e ->
                val type = e.arguments!!.getInt("type")
                LocationRequestScreen(type, { nav.popBackStack() }, { nav.navigate("login") }, { nav.navigate("vip") },
                    { nav.navigate("query/location-history?type=$type") }, {}, {})
            }
            composable("query/location-history?type={type}", arguments = listOf(navArgument("type") { type = NavType.IntType; defaultValue = 1 })) { e ->
                LocationHistoryScreen(e.arguments!!.getInt("type"), { nav.popBackStack() }, { nav.navigate("login") }, { nav.navigate("vip") })
            }
            registerAuthz(nav)
        }
        AuthzPromptHost(onEntrySelected = { nav.navigate(AuthzRoute.list(0)) }, onLoginClick = { nav.navigate("login") })
    }

    private fun waitFor(text: String, position: Pair<Double, Double>? = null) = compose.waitUntil(if (position != null) 60_000 else 20_000) {
        position?.let { reportDevicePosition(it.first, it.second) }
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun go(route: String) = compose.runOnIdle { nav.navigate(route) }

    private fun request(type: Int, phone: String) = runBlocking { Api.service.requestLocation(LocationRequestBody(type, phone)).unwrap() }

    @Test
    fun requestIsPromptedToTheTargetWhoGrantsAndTheRequesterSeesThePosition() {
        stub.logIn(target)
        stub.logIn(requester)
        stub.buyVip(1)
        show("query/location?type=1")
        val input = compose.onNode(hasSetTextAction())
        input.performTextInput("1390000")
        compose.onNodeWithText("发起定位").performClick()
        compose.onNodeWithText("请输入正确的手机号").assertExists()
        input.performTextClearance()
        compose.onNodeWithText("发起定位").performClick()
        compose.onNodeWithText("请输入手机号").assertExists()
        input.performTextInput(target)
        compose.onNodeWithText("发起定位").performClick()
        compose.onNodeWithText("发送请求").performClick()
        waitFor("授权请求已发送")

        stub.logIn(target)
        go("home")
        waitFor("亲友位置共享授权")
        compose.onNodeWithText("同意去授权").performClick()
        waitFor("同意授权")
        compose.onNodeWithText("同意授权").performClick()
        reportDevicePosition(31.2304, 121.4737)
        compose.onNodeWithText("确认授权").performClick()
        waitFor("暂无待授权的请求", position = 31.2304 to 121.4737)

        stub.logIn(requester)
        go(AuthzRoute.history(1))
        waitFor("剩余 24 小时") // confirmed at once: the grant dialog starts on 1 天
        compose.onNodeWithText("查看位置").performClick()
        // the target's device position, shared as GCJ-02
        val (lat, lon) = CoordTransform.wgs84ToGcj02(31.2304, 121.4737)
        val shown = String.format(Locale.US, "%.6f, %.6f", lat, lon)
        waitFor(shown)
        compose.onNodeWithText("复制坐标").performClick()
        assertEquals(shown.replace(", ", ","), app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        go("query/location-history?type=1")
        waitFor(shown)
    }

    @Test
    fun aRefusalAndARevokeShowAsSuchToTheRequester() {
        stub.logIn(target)
        stub.logIn(requester)
        stub.buyVip(1)
        request(1, target)
        request(2, target)
        stub.logIn(target)
        show("home")
        waitFor("亲友位置共享授权")
        compose.onNodeWithText("拒绝").performClick()
        waitFor("HOME")
        runBlocking { AuthzRepository.grant(AuthzRepository.loadMyAuth(0).entries.single(), 1, 30.0, 120.0) }
        go(AuthzRoute.list(1))
        waitFor("解除授权")
        compose.onNodeWithText("解除授权").performClick()
        compose.onNodeWithText("确定").performClick()
        waitFor("暂无已授权的请求")

        stub.logIn(requester)
        go(AuthzRoute.history(2))
        waitFor("已拒绝")
        compose.onNodeWithText("再次发起").assertExists()
        compose.onNodeWithText("手机定位").performClick()
        waitFor("暂无定位请求记录")
    }

    @Test
    fun withNoMembershipTheVipCardOpensTheVipPageAndNoRequestIsStored() {
        stub.logIn(requester)
        show("query/location?type=1")
        send(target)
        waitFor("开通会员后即可发起定位")
        compose.onNodeWithText("开通会员").performClick()
        waitFor("VIP PAGE")
        assertEquals(0, stub.server.state.requests.size)
    }

    private fun send(phone: String) {
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(phone)
        compose.onNodeWithText("发起定位").performClick()
        compose.onNodeWithText("发送请求").performClick()
    }

    @Test
    fun theGatesSendTheUserToLoginTheInstallChoiceOrTheSeniorOffer() {
        Session.init(ApplicationProvider.getApplicationContext())
        Session.clear()
        show("query/location?type=1")
        compose.onNode(hasSetTextAction()).performTextInput(target)
        compose.onNodeWithText("发起定位").performClick()
        waitFor("LOGIN PAGE")

        stub.logIn(requester)
        stub.buyVip(1)
        go("query/location?type=1")
        send("13700009999")
        waitFor("对方暂未安装速查定位")
        compose.onNodeWithText("分享给对方安装").performClick()
        waitFor("对方暂未安装速查定位")
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        compose.onNodeWithText("升级高级会员").performClick()
        waitFor("VIP PAGE")
        go("query/location?type=3")
        send("wx_friend")
        waitFor("微信定位 · 高级会员专享")
    }
}
