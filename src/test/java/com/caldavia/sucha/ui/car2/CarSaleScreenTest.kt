package com.caldavia.sucha.ui.car2

import android.app.Application
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.testing.ComposeHostRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sell my car (C2-01) is unavailable by design: it says so and leads to plate valuation and customer service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h2400dp")
class CarSaleScreenTest {
    @get:Rule(order = 0) val host = ComposeHostRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun saysUnavailableAndLeadsToValuationAndService() {
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, "sale") {
                composable("sale") { CarSaleScreen({ nav.popBackStack() }, { nav.navigate("value") }, { nav.navigate("kefu") }) }
                composable("value") { Text("VALUE PAGE") }
                composable("kefu") { Text("KEFU PAGE") }
            }
        }
        compose.onNodeWithText("卖车需求提交暂不可用").assertExists()
        compose.onNodeWithText("去车牌估值").performScrollTo().performClick()
        compose.onNodeWithText("VALUE PAGE").assertExists()
        compose.runOnIdle { nav.popBackStack() }
        compose.onNodeWithText("在线客服").performScrollTo().performClick()
        compose.onNodeWithText("KEFU PAGE").assertExists()
    }
}
