package com.caldavia.sucha.ui.vip

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.VipListBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.testing.settlePaymentForTest
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn
import com.caldavia.sucha.core.wechat.WeChatPay
import com.caldavia.sucha.testing.buyVip
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** VIP membership (V01) and the upgrade by difference on its page (Q10): orders are made, payment ends unpaid, VIP comes only from the test hook. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h2400dp")
class VipScreenTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    private lateinit var nav: NavHostController

    private fun showVip() = compose.setContent {
        nav = rememberNavController()
        NavHost(nav, "vip") {
            composable("vip") { VipScreen({ nav.popBackStack() }, { nav.navigate("login") }, { nav.navigate("agreement") }) }
            composable("login") { Text("LOGIN PAGE") }
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The view models' coroutines run on the main looper, which waitUntil alone does not drain. */
    private fun waitForToast(part: String) {
        repeat(300) {
            compose.waitForIdle(); shadowOf(Looper.getMainLooper()).idle()
            if (part in ShadowToast.getTextOfLatestToast().orEmpty()) return
            Thread.sleep(100)
        }
        throw AssertionError("no toast with \"$part\", last: ${ShadowToast.getTextOfLatestToast()}")
    }

    private fun ordersOf(phone: String) = stub.server.state.let { s -> s.vipOrders.values.filter { it.userId == s.users.values.single { u -> u.phone == phone }.id } }

    @Test
    fun choosingAPlanMakesAnUnpaidOrderAndOnlyATestSettledOrderMakesAVip() {
        stub.logIn("13900003333")
        showVip()
        waitFor("年度会员"); waitFor("支付宝")
        compose.onNodeWithText("季度会员").performClick()
        compose.onNodeWithText("立即开通 ¥68.00").performClick()
        waitForToast("支付失败")
        val order = ordersOf("13900003333").single()
        assertFalse(order.paid)
        waitFor("13900003333") // the page has the user, so it stays as it is once the order is settled
        compose.onNodeWithText("您还不是会员").assertExists()

        assertTrue(stub.server.settlePaymentForTest(order.orderSn))
        compose.runOnUiThread { nav.navigate("vip") }
        waitFor("升级高级会员 · 补差价") // a primary member's page opens the upgrade sheet first
        waitFor("有效期至")
        waitFor("高级年度会员") // a member is offered the high tier
    }

    @Test
    fun aStrangerIsSentToLoginAndWeChatPayIsRefusedHere() {
        Session.init(ApplicationProvider.getApplicationContext()); Session.clear()
        showVip()
        compose.onNodeWithText("去登录").performClick()
        waitFor("LOGIN PAGE")

        stub.logIn("13900004444")
        compose.runOnUiThread { nav.navigate("vip") }
        waitFor("您还不是会员"); waitFor("年度会员"); waitFor("微信支付")
        compose.onNodeWithText("微信支付").performClick()
        compose.onNodeWithText("立即开通", substring = true).performClick()
        waitForToast("微信") // WeChat cannot start here: its SDK fails to set up, or reports the app missing
        assertFalse(ordersOf("13900004444").single().paid)
    }

    /** A primary member (paid only through the test hook) opens the VIP page; the sheet offers the difference once loaded. */
    private fun showVipToAPrimaryMember(phone: String) {
        stub.logIn(phone)
        stub.buyVip(1)
        val diff = runBlocking { Api.service.vipList(VipListBody(2)).unwrap()!!.list.first().diffPrice }
        showVip()
        waitFor("升级高级会员 · 补差价"); waitFor(diff.removeSuffix(".00"))
    }

    @Test
    fun upgradeSheetOnTheVipPageChargesTheDifferenceAndEndsUnpaid() {
        showVipToAPrimaryMember("13900005555")
        waitFor("立即补差升级") // the pay channels have loaded
        compose.onNodeWithText("立即补差升级").performClick()
        waitForToast("支付失败")
        val upgrade = ordersOf("13900005555").single { it.vipType == 2 }
        assertFalse(upgrade.paid)
        waitFor("立即补差升级")

        // settled by the test, and the pay SDK's success answer reaches the sheet: the reloaded user is senior, so it goes
        assertTrue(stub.server.settlePaymentForTest(upgrade.orderSn))
        WeChatPay.onResp(0)
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("升级高级会员 · 补差价")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun afterTheTwentyFourHourWindowTheSheetSendsToTheSeniorPlans() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("vip_upgrade_window", Context.MODE_PRIVATE)
            .edit().putLong("upgrade_window_start", System.currentTimeMillis() - 25 * 3_600_000L).commit()
        showVipToAPrimaryMember("13900006666")
        compose.onNodeWithText("补差价已结束 · 重新开通高级会员").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("升级高级会员 · 补差价")).fetchSemanticsNodes().isEmpty() }
        waitFor("高级月度会员")
        assertEquals(1, ordersOf("13900006666").size)
    }
}
