package com.caldavia.sucha.ui.car

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.CarCreateOrderBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.testing.settlePaymentForTest
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** My report orders (C02) and reading a report (C03): only orders a test settled are listed and readable. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h2400dp")
class CarRecordsScreenTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    private lateinit var nav: NavHostController

    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun order(body: CarCreateOrderBody) = runBlocking { Api.service.carCreateOrder(body).unwrap()!!.orderSn }

    private fun show(start: String) = compose.setContent {
        nav = rememberNavController()
        NavHost(nav, start) {
            composable("records") { RecordsScreen("", "", { nav.popBackStack() }, { sn, mid -> nav.navigate("report?orderSn=$sn&menuId=$mid") }) }
            composable(
                "report?orderSn={orderSn}&menuId={menuId}",
                listOf(navArgument("orderSn") { type = NavType.StringType }, navArgument("menuId") { type = NavType.StringType }),
            ) { e -> CarReportScreen(e.arguments?.getString("orderSn").orEmpty(), e.arguments?.getString("menuId").orEmpty(), "", { nav.popBackStack() }) }
        }
    }

    @Test
    fun twoSettledOrdersAreListedAndOneOpensItsReport() {
        stub.logIn("13900008888")
        val vehicle = order(CarCreateOrderBody(menuId = 1, vin = "LSVAB4BG0KN123456"))
        val plate = order(CarCreateOrderBody(menuId = 2, plateNumber = "甘A12345"))
        order(CarCreateOrderBody(menuId = 2, plateNumber = "甘B54321")) // never paid: not listed
        stub.server.settlePaymentForTest(vehicle); stub.server.settlePaymentForTest(plate)
        show("records")
        waitFor("共 2 笔车辆查询")
        compose.onNodeWithText("甘B54321", substring = true).assertDoesNotExist()
        compose.onNodeWithText("甘A12345  ·  订单 $plate").assertExists()
        compose.onNodeWithText("订单 $vehicle", substring = true).performClick()
        waitFor("报告已生成 · 共")
        compose.onNodeWithText("上汽大众").assertExists() // the maker read from the VIN
        compose.onNodeWithText("车辆信息").assertExists() // the query item of menu 1
    }

    @Test
    fun anUnpaidOrderHasNoReport() {
        stub.logIn("13900009999")
        val sn = order(CarCreateOrderBody(menuId = 2, plateNumber = "甘A12345"))
        show("report?orderSn=$sn&menuId=2")
        waitFor("报告读取失败")
        waitFor("订单未支付")
    }
}
