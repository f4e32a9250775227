package com.caldavia.sucha.ui.mall

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.CartAddBody
import com.caldavia.sucha.core.net.CartItem
import com.caldavia.sucha.core.net.MallCreateBody
import com.caldavia.sucha.core.net.MallCreateItem
import com.caldavia.sucha.core.net.UserAddressSaveBody
import com.caldavia.sucha.testing.settlePaymentForTest
import kotlinx.serialization.json.jsonPrimitive
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.testing.StubServerRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Rules the mall jobs rest on: what a draft and a cart cost, and the quantity bounds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MallRulesTest {
    @get:Rule val stub = StubServerRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** Runs the main looper until [done] holds (the view models' requests finish on other threads). */
    private fun until(done: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(25) }
        throw AssertionError("condition not reached")
    }

    @Test
    fun draftTotalChargesMembersThePriceAndOthersTheMarketingPrice() {
        Session.init(app)
        Session.clear()
        MallDraft.fromCart(listOf(
            CartItem(cartId = 1, goodsId = 1, goodsName = "a", price = "10.00", marketingPrice = "12.50", count = 2),
            CartItem(cartId = 2, goodsId = 2, goodsName = "b", price = "3.00", marketingPrice = "", count = 1),
        ))
        assertEquals("cart", MallDraft.type)
        assertEquals(28.0, MallDraft.total(), 0.001)          // 2 × 12.50 + 3.00 (no marketing price: price)
        Session.userInfoJson = """{"id":7,"isVip":1}"""
        assertEquals(23.0, MallDraft.total(), 0.001)          // 2 × 10.00 + 3.00
    }

    @Test
    fun cartTotalCountsOnlySelectedLinesAndQuantityNeverDropsBelowOne() {
        stub.mallLogIn("13900000001")
        val goods = runBlocking { Api.service.goodsList(null, 1, 20).rows }
        val recorder = goods.first { it.name == "行车记录仪" }      // 219.00
        val holder = goods.first { it.name == "车载手机支架" }      // 29.00
        runBlocking {
            Api.service.cartAdd(CartAddBody(2, recorder.id, 0, 0)).unwrap()
            Api.service.cartAdd(CartAddBody(1, holder.id, 0, 0)).unwrap()
        }
        val vm = CartViewModel(app)
        vm.load()
        until { vm.items.value.size == 2 }
        assertEquals("0.00", vm.totalPrice())
        vm.toggleSelect(vm.items.value.first { it.goodsName == recorder.name })
        assertEquals("438.00", vm.totalPrice())
        vm.toggleSelectAll()
        assertEquals("467.00", vm.totalPrice())
        val messages = mutableListOf<String>()
        vm.changeQuantity(vm.items.value.first { it.goodsName == holder.name }, -1) { messages += it }
        vm.changeQuantity(vm.items.value.first { it.goodsName == holder.name }, +2) { messages += it }
        until { vm.totalPrice() == "525.00" }
        assertEquals(emptyList<String>(), messages)
        assertEquals(3, runBlocking { Api.service.cartList().unwrap()!!.first { it.goodsName == holder.name }.count })
    }

    @Test
    fun detailQuantityStaysWithinOneAndTheStock() {
        val vm = GoodsDetailViewModel(app)
        vm.changeQuantity(+5, 4)
        assertEquals(4, vm.state.value.quantity)
        vm.changeQuantity(-10, 4)
        assertEquals(1, vm.state.value.quantity)
        vm.changeQuantity(+3, 0)
        assertEquals(1, vm.state.value.quantity)
    }

    @Test
    fun orderActionsFollowTheOrderState() {
        stub.mallLogIn("13900000002")
        val addressId = runBlocking {
            Api.service.userAddressAdd(UserAddressSaveBody("钱一", "13900000002", "北京市海淀区", "中关村 1 号", 1)).unwrap()
            Api.service.userAddressList().unwrap()!!.single().id
        }
        val sn = runBlocking {
            Api.service.mallOrderCreate(MallCreateBody("direct", addressId, "1", listOf(MallCreateItem(6, 0, 1)))).unwrap()!!.jsonPrimitive.content
        }
        val vm = OrderListViewModel(app)
        vm.load(8)
        until { vm.orders.value.size == 1 }
        fun act(kind: String): String {
            var msg: String? = null
            vm.action(vm.orders.value.single(), kind) { msg = it }
            until { msg != null }
            return msg!!
        }
        // unpaid: neither received nor refundable; it can be cancelled
        assertEquals("订单尚未发货", act("confirm"))
        assertEquals("该订单不可申请退款", act("refund"))
        stub.server.settlePaymentForTest(sn)
        vm.load(); until { vm.orders.value.single().orderStatus == 1 }
        // paid: no longer cancellable, but refundable
        assertEquals("只有待支付的订单可以取消", act("cancel"))
        assertEquals("退款申请已提交", act("refund"))
        until { vm.orders.value.single().orderStatus == 5 }
    }
}
