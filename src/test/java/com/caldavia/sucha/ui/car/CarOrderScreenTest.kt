package com.caldavia.sucha.ui.car

import android.app.Application
import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Ordering a vehicle report (C01): the form's checks, then an order that payment leaves unpaid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h2400dp")
class CarOrderScreenTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    private lateinit var nav: NavHostController

    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForToast(part: String) {
        repeat(300) {
            compose.waitForIdle(); shadowOf(Looper.getMainLooper()).idle()
            if (part in ShadowToast.getTextOfLatestToast().orEmpty()) return
            Thread.sleep(100)
        }
        throw AssertionError("no toast with \"$part\", last: ${ShadowToast.getTextOfLatestToast()}")
    }

    @Test
    fun theFormIsCheckedThenAnOrderIsMadeAndStaysUnpaid() {
        stub.logIn("13900007777")
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, "car") {
                composable("car") {
                    CarOrderScreen(1, "车辆信息", { nav.popBackStack() }, { nav.navigate("login") },
                        { sn, _ -> nav.navigate("report/$sn") }, { nav.navigate("vip") }, { _, _ -> })
                }
                composable("login") { Text("LOGIN PAGE") }
                composable("report/{sn}") { Text("REPORT PAGE") }
                composable("vip") { Text("VIP PAGE") }
            }
        }
        waitFor("39.00") // the price of a vehicle report for a non-member
        compose.onNodeWithText("开始查询").performClick()
        waitForToast("请阅读并勾选用户使用协议")
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("您已阅读并同意"))).onFirst().performClick()
        compose.onNodeWithText("开始查询").performClick()
        waitForToast("请填写车牌号或车架号")
        assertEquals(0, stub.server.state.carOrders.size)

        compose.onAllNodes(hasSetTextAction())[1].performTextInput("lsvab4bg0kn123456")
        compose.onNodeWithText("开始查询").performClick()
        waitForToast("支付失败")
        val order = stub.server.state.carOrders.single()
        assertEquals("LSVAB4BG0KN123456", order.vin)
        assertFalse(order.paid)
        compose.onNodeWithText("REPORT PAGE").assertDoesNotExist()
    }
}
