package com.caldavia.sucha.ui.mall

import android.app.Application
import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.MallCreateBody
import com.caldavia.sucha.core.net.MallCreateItem
import com.caldavia.sucha.core.net.UserAddressSaveBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.settlePaymentForTest
import com.caldavia.sucha.stubserver.shipMallOrder
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.ui.mall2.Mall2LogisticsScreen
import com.caldavia.sucha.ui.root.SuchaRootNav
import com.caldavia.sucha.ui.mall2.Mall2OrderDetailScreen
import com.caldavia.sucha.ui.mall2.Mall2OrderReviewScreen
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Mall orders (ML08–ML11, MM01–MM04) through their screens against the stand-in; payment stays unpaid. */
@RunWith(RobolectricTestRunner::class)
// No screen-size qualifier: with one, a text field in a dialog never idles under Robolectric
// (robolectric/robolectric#8460).
@Config(application = Application::class)
class MallOrdersTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitForText(text: String, substring: Boolean = false) = try {
        compose.waitUntil(30_000) { idle(); compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("no $text in ${compose.onRoot().printToString()}", e)
    }

    private fun waitForToast(text: String) = try {
        compose.waitUntil(30_000) { idle(); ShadowToast.getTextOfLatestToast() == text }
    } catch (e: Throwable) {
        throw AssertionError("toast: ${ShadowToast.getTextOfLatestToast()}", e)
    }

    private fun address(name: String, tel: String, isDefault: Int = 1): Long = runBlocking {
        Api.service.userAddressAdd(UserAddressSaveBody(name, tel, "浙江省杭州市西湖区", "文三路 1 号", isDefault)).unwrap()
        Api.service.userAddressList().unwrap()!!.first { it.name == name }.id
    }

    /** An unpaid order of [count] car phone holders (45.00 each for a non-member). */
    private fun order(addressId: Long, count: Int = 1): String = runBlocking {
        Api.service.mallOrderCreate(MallCreateBody("direct", addressId, "1", listOf(MallCreateItem(6, 0, count)))).unwrap()!!.jsonPrimitive.content
    }

    private fun status(sn: String) = runBlocking { Api.service.mallOrderList(8).unwrap()!!.first { it.orderSn == sn }.orderStatus }

    @Test
    fun addressesAreAddedCheckedEditedDeletedAndPicked() {
        stub.mallLogIn("13700000001")
        address("王五", "13700000009", 1)
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, "mall/create-order") {
                composable("mall/create-order") {
                    Text("picked ${MallDraft.addressFlow.value?.name}")
                    androidx.compose.runtime.LaunchedEffect(Unit) { if (MallDraft.addressFlow.value == null) nav.navigate("mall/address") }
                }
                composable("mall/address") { AddressScreen(onBack = { nav.popBackStack() }, pickMode = true) }
            }
        }
        waitForText("王五")
        compose.onNodeWithText("新增收货地址").performClick()
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("李四")
        fields[1].performTextInput("1380013")             // too short
        fields[2].performTextInput("上海市浦东新区")
        fields[3].performTextInput("世纪大道 100 号")
        compose.onNodeWithText("保存").performClick()
        waitForToast("请输入正确的手机号")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("8000")
        compose.onNodeWithText("保存").performClick()
        waitForToast("已保存")
        waitForText("李四")
        // the new address was saved as default, so only it carries the tag
        val list = runBlocking { Api.service.userAddressList().unwrap()!! }
        assertEquals(listOf("李四"), list.filter { it.isDefaultAddress }.map { it.name })
        compose.onAllNodesWithText("删除")[0].performClick()
        waitForToast("已删除")
        compose.waitUntil(30_000) { idle(); compose.onAllNodesWithText("王五").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("李四").performClick()
        waitForText("picked 李四")
    }

    @Test
    fun addressSavedWhileTheNetworkIsDownKeepsTheFormOpen() {
        stub.mallLogIn("13700000002")
        compose.setContent { AddressScreen(onBack = {}, pickMode = false) }
        waitForText("还没有收货地址")
        compose.onNodeWithText("新增收货地址").performClick()
        val fields = compose.onAllNodes(hasSetTextAction())
        listOf("赵六", "13800138000", "上海市浦东新区", "世纪大道 100 号").forEachIndexed { i, v -> fields[i].performTextInput(v) }
        stub.server.shutdown()
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(30_000) { idle(); ShadowToast.getTextOfLatestToast() != null }
        compose.onNodeWithText("保存").assertExists()
    }

    @Test
    fun confirmOrderCreatesItAndPaymentLeavesItUnpaid() {
        stub.mallLogIn("13700000002")
        address("张三", "13700000002")
        MallDraft.direct(DraftItem(1, 0, "儿童定位手表", "", "", "299.00", "399.00", 2))   // buy now: SKU 0 of goods with specs
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, "mall/create-order") {
                composable("mall/create-order") {
                    CreateOrderScreen(onBack = { nav.popBackStack() }, onPickAddress = { nav.navigate("mall/address") }, onOrderSuccess = { nav.navigate("mall/orders") })
                }
                composable("mall/address") { Text("address book") }
                composable("mall/orders") { Text("orders page") }
            }
        }
        waitForText("张三  13700000002")
        waitForText("798.00")       // 2 × 399.00: not a member
        compose.onNodeWithText("提交订单").performClick()
        waitForText("orders page")
        val order = runBlocking { Api.service.mallOrderList(8).unwrap()!!.single() }
        assertEquals(0, order.orderStatus)                     // the payment never completes here
        assertEquals("798.00", order.totalPrice)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败") || ShadowToast.getTextOfLatestToast() == "已取消支付，订单已创建")
    }

    @Test
    fun confirmOrderAsJoinedTakesTheAddressPickedFromItsAddressRow() {
        stub.mallLogIn("13700000007")
        address("张三", "13700000007")
        address("李四", "13700000008", 0)
        compose.setContent { SuchaRootNav("mall/detail?id=6") }
        waitForText("立即购买")
        compose.onNodeWithText("立即购买").performClick()
        waitForText("张三  13700000007")
        compose.onNodeWithText("张三  13700000007").performClick()
        waitForText("李四")
        compose.onNodeWithText("李四").performClick()
        waitForText("李四  13700000008")
        compose.onNodeWithText("提交订单").performClick()
        compose.waitUntil(30_000) { idle(); stub.server.state.mallOrders.isNotEmpty() }
        assertEquals("李四", stub.server.state.mallOrders.single().address.name)
    }

    @Test
    fun buyNowOrdersTheChosenSpecAtItsPriceAndTheChosenQuantity() {
        stub.mallLogIn("13700000009")
        address("张三", "13700000009")
        compose.setContent { SuchaRootNav("mall/detail?id=1") }
        waitForText("视频版")
        compose.onNodeWithText("视频版").performScrollTo().performClick()
        waitForText("¥419.00")
        compose.onNodeWithText("＋").performScrollTo().performClick()
        compose.onNodeWithText("＋").performClick()
        compose.onNodeWithText("立即购买").performClick()
        waitForText("×3")
        waitForText("1257.00")      // 3 × 419.00: not a member
        compose.onNodeWithText("提交订单").performClick()
        compose.waitUntil(30_000) { idle(); stub.server.state.mallOrders.isNotEmpty() }
        val line = stub.server.state.mallOrders.single().lines.single()
        assertEquals(3, line.quantity)
        assertEquals(419.0, line.price, 0.0)
    }

    @Test
    fun orderListCancelsConfirmsAndRefundsByTab() {
        stub.mallLogIn("13700000003")
        val addr = address("赵六", "13700000003")
        val unpaid = order(addr)
        val paid = order(addr).also { stub.server.settlePaymentForTest(it) }
        val shipped = order(addr).also { stub.server.settlePaymentForTest(it); stub.server.shipMallOrder(it) }
        var opened = ""
        compose.setContent { OrderListScreen(onBack = {}, onOrderClick = { opened = it }, initialTab = 0) }
        // newest first: shipped, paid, unpaid
        waitForText("确认收货")
        compose.onNodeWithText("确认收货").performClick()
        waitForToast("已确认收货")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("申请退款"))
        compose.onNodeWithText("申请退款").performClick()
        waitForToast("退款申请已提交")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("去支付"))
        compose.onNodeWithText("取消订单").performClick()
        waitForToast("订单已取消")
        assertEquals(listOf(9, 5, 3), listOf(unpaid, paid, shipped).map(::status))
        compose.onNodeWithText("待收货").performClick()
        compose.waitUntil(30_000) { idle(); compose.onAllNodesWithText("查看详情").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("已完成").performClick()
        waitForText("查看详情")
        compose.onNodeWithText("查看详情").performClick()
        assertEquals(shipped, opened)
    }

    @Test
    fun invoiceIsAppliedForAPaidOrder() {
        stub.mallLogIn("13700000004")
        val sn = order(address("孙七", "13700000004")).also { stub.server.settlePaymentForTest(it) }
        compose.setContent { InvoiceScreen(onBack = {}) }
        waitForText("还没有开票记录")
        compose.onNodeWithText("申请开票").performClick()
        compose.onNodeWithText("提交").performClick()
        waitForToast("请输入订单号")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(sn)
        fields[1].performTextInput("杭州某某科技有限公司")
        fields[3].performTextInput("bill@example.com")
        compose.onNodeWithText("提交").performClick()
        waitForToast("提交成功")
        waitForText("杭州某某科技有限公司")
        compose.onNodeWithText("NO.$sn").assertExists()
    }

    @Test
    fun orderDetailCancelsAnUnpaidOrderAfterPaymentStaysUnpaid() {
        stub.mallLogIn("13700000005")
        val sn = order(address("周八", "13700000005"), count = 2)
        compose.setContent {
            Mall2OrderDetailScreen(orderId = 0, orderSn = sn, onBack = {}, onOpenLogistics = {}, onOpenGoods = {}, onOpenReview = {}, onOpenKefu = {})
        }
        waitForText("周八")
        waitForText("90.00")
        compose.onNodeWithText("立即支付").performClick()
        compose.waitUntil(30_000) { idle(); ShadowToast.getTextOfLatestToast()?.startsWith("支付") == true || ShadowToast.getTextOfLatestToast() == "已取消支付" }
        assertEquals(0, status(sn))
        waitForText("取消订单")                                  // the detail reloads after paying
        compose.onNodeWithText("取消订单").performClick()
        waitForText("确定要取消该订单吗？取消后不可恢复。")
        compose.onNodeWithText("确定").performClick()
        waitForToast("订单已取消")
        assertEquals(9, status(sn))
    }

    @Test
    fun logisticsShowsTheTracesOfAShippedOrder() {
        stub.mallLogIn("13700000006")
        val sn = order(address("吴九", "13700000006")).also { stub.server.settlePaymentForTest(it); stub.server.shipMallOrder(it) }
        compose.setContent { Mall2LogisticsScreen(orderSn = sn, onBack = {}, onOpenKefu = {}) }
        waitForText("商家已发货，包裹已交给示例快递")
        compose.onNodeWithText("示例快递").assertExists()
        compose.onNodeWithText("转运中心", substring = true).assertExists()
    }

    @Test
    fun reviewPageSaysReviewsAreUnavailableAndOffersCustomerService() {
        var kefu = false
        compose.setContent { Mall2OrderReviewScreen(orderSn = "M1", onBack = {}, onOpenKefu = { kefu = true }) }
        waitForText("评价功能暂不可用", substring = true)
        compose.onNodeWithText("联系客服").performScrollTo().performClick()
        assertTrue(kefu)
    }
}
