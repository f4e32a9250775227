package com.caldavia.sucha.ui.mall

import android.app.Application
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.CartAddBody
import com.caldavia.sucha.core.net.CollectBody
import com.caldavia.sucha.core.net.GoodsDetailBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.ui.root.GoodsDetailDestination
import com.caldavia.sucha.ui.tabs.MallTab
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The Mall tab and its pages (MT01–MT02, ML01–ML07) through their screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h800dp")
class MallBrowseTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    private fun waitForText(text: String, substring: Boolean = false) = try {
        compose.waitUntil(30_000) { idle(); compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("no $text in ${compose.onRoot().printToString()}", e)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitForToast(text: String) = try {
        compose.waitUntil(30_000) { idle(); ShadowToast.getTextOfLatestToast() == text }
    } catch (e: Throwable) {
        throw AssertionError("toast: ${ShadowToast.getTextOfLatestToast()} / ${compose.onRoot().printToString()}", e)
    }

    /** The tab, detail and the pages its header opens, on a real NavController. */
    private fun showMall(start: String = "main") = compose.setContent {
        val nav = rememberNavController()
        NavHost(nav, start) {
            composable("main") { MallTab({}, { nav.navigate(it) }, {}) }
            composable("mall/detail?id={id}", listOf(navArgument("id") { type = NavType.LongType; defaultValue = 0L })) {
                GoodsDetailDestination(nav)(this, it)
            }
            composable("mall/create-order") { Text("draft ${MallDraft.type} ${MallDraft.items.single().goodsName}") }
            composable("mall/orders") { Text("orders page") }
            composable("mall/collect") { GoodsListScreen("collect", "我的收藏", { nav.popBackStack() }, { nav.navigate("mall/detail?id=$it") }) }
            composable("mall/browse") { GoodsListScreen("browse", "浏览足迹", { nav.popBackStack() }, { nav.navigate("mall/detail?id=$it") }) }
        }
    }

    @Test
    fun tabPagesThroughTheCatalogueAndSearches() {
        Session.init(ApplicationProvider.getApplicationContext<Application>())
        Session.clear()
        showMall()
        waitForText("儿童定位手表")
        // 12 goods in pages of 10: scrolling to the end loads the second page
        compose.onNode(hasScrollAction()).performScrollToIndex(10)
        waitForText("车载OBD定位终端")
        compose.waitUntil(30_000) { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText("— 没有更多了 —")) }.isSuccess }
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        compose.onNode(hasSetTextAction()).performTextInput("手表")
        compose.onNodeWithText("搜索").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("行车记录仪").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("儿童定位手表").assertExists()
        compose.onNodeWithText("订单").performClick()
        waitForText("orders page")
    }

    @Test
    fun detailChoosesSpecAndAddsThatSkuToTheCart() {
        stub.mallLogIn("13800000001")
        showMall()
        waitForText("儿童定位手表")
        compose.onNodeWithText("儿童定位手表").performClick()
        waitForText("樱花粉")
        compose.onNodeWithText("樱花粉").performClick()
        waitForText("339.00")   // each choice asks the stand-in for the SKU of the chosen values
        compose.onNodeWithText("视频版").performScrollTo().performClick()
        waitForText("359.00")   // the fourth SKU: 299 + 3 × 20
        waitForText("会员价 ¥359.00")
        compose.onNodeWithText("＋").performScrollTo().performClick()
        compose.onNodeWithText("加入购物车").performClick()
        waitForToast("已加入购物车")
        val line = runBlocking { Api.service.cartList().unwrap()!!.single() }
        assertEquals("樱花粉 视频版" to 2, line.skuName to line.count)
        compose.onNodeWithText("立即购买").performClick()
        waitForText("draft direct 儿童定位手表")
    }

    @Test
    fun favouriteToggledOnDetail() {
        stub.mallLogIn("13800000002")
        val watch = runBlocking { Api.service.goodsList("手表", 1, 10).rows.single().id }
        showMall("mall/detail?id=$watch")
        waitForText("收藏")
        compose.onNodeWithText("收藏").performClick()
        waitForToast("收藏成功")
        assertEquals(listOf(watch), runBlocking { Api.service.collectList().rows.map { it.goodsId } })
        compose.onNodeWithText("已收藏").performClick()
        waitForToast("已取消收藏")
    }

    @Test
    fun favouritesListOpensTheGoods() {
        stub.mallLogIn("13800000003")
        val rows = runBlocking { Api.service.goodsList(null, 1, 10).rows }
        runBlocking { rows.take(2).forEach { Api.service.collect(CollectBody(it.id, 1)).unwrap() } }
        showMall("mall/collect")
        waitForText(rows[1].name)
        compose.onNodeWithText(rows[0].name).performClick()
        waitForText("加入购物车")
    }

    @Test
    fun browseHistoryListsViewedGoods() {
        stub.mallLogIn("13800000004")
        val rows = runBlocking { Api.service.goodsList(null, 1, 10).rows }
        runBlocking { rows.take(2).forEach { Api.service.goodsDetail(GoodsDetailBody(it.id)).unwrap() } }
        showMall("mall/browse")
        waitForText(rows[0].name)
        compose.onNodeWithText(rows[1].name).assertExists()
        compose.onNodeWithText(rows[2].name).assertDoesNotExist()
    }

    @Test
    fun cartChangesQuantityDeletesAndChecksOutTheSelection() {
        stub.mallLogIn("13800000005")
        val rows = runBlocking { Api.service.goodsList(null, 1, 20).rows }
        val obd = rows.first { it.name == "车载OBD定位终端" }
        val band = rows.first { it.name == "行车记录仪" }
        runBlocking { listOf(obd, band).forEach { Api.service.cartAdd(CartAddBody(1, it.id, 0, 0)).unwrap() } }
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, "mall/cart") {
                composable("mall/cart") {
                    CartScreen({ nav.popBackStack() }, {}, {}, { rows -> MallDraft.fromCart(rows); nav.navigate("mall/create-order") })
                }
                composable("mall/create-order") { Text("draft ${MallDraft.type} ${MallDraft.items.joinToString { "${it.goodsName}×${it.quantity}" }}") }
            }
        }
        waitForText(obd.name)
        compose.onNodeWithText("结算(0)").performClick()
        waitForToast("请选择商品")
        compose.onNodeWithText("全选").assertExists()
        compose.onAllNodesWithText("＋")[0].performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("2").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("编辑").performClick()
        compose.onAllNodesWithText("× 1")[0].assertExists()
        selectRow(1)
        compose.onNodeWithText("删除选中").performClick()
        waitForToast("已删除")
        compose.waitUntil(30_000) { compose.onAllNodesWithText(band.name).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("完成").performClick()
        selectRow(0)
        waitForText("结算(1)")
        compose.onNodeWithText("318.00").assertExists()   // 2 × 159.00
        compose.onNodeWithText("结算(1)").performClick()
        waitForText("draft cart ${obd.name}×2")
    }

    /** Ticks the [index]th select circle still unticked (a clickable node with no text). */
    private fun selectRow(index: Int) =
        compose.onAllNodes(hasClickAction() and hasText("", substring = true).not())[index].performClick()
}
