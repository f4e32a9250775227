package com.caldavia.sucha.ui.tools

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.testing.ComposeHostRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** T02: the calculator route computes the three repayment plans locally and refuses an empty amount. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp")
class LoanCalculatorScreenTest {
    @get:Rule(order = 0) val host = ComposeHostRule()

    @get:Rule(order = 1) val compose = createComposeRule()

    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun loanGivesMonthlyPaymentsPerPlan_emptyAmountRefused() {
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "calculator") {
                composable("calculator") { LoanCalculatorScreen(onBack = { nav.popBackStack() }) }
            }
        }
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement("200000")
        fields[1].performTextReplacement("5")
        fields[2].performTextReplacement("4.9")
        compose.onNodeWithText("开始计算").performClick()
        compose.waitUntil(30_000) { exists("60 期") || exists("仅展示前 12 期，共 60 期") }
        // equal instalments: P·r·(1+r)^n / ((1+r)^n − 1), first month's interest P·r
        assert(exists("3765.09")) { "equal-instalment payment" }
        assert(exists("816.67")) { "first month's interest" }
        compose.onNodeWithText("等额本金").performClick()
        compose.waitUntil(30_000) { exists("4150.00") }
        assert(exists("4136.39")) { "second month of equal principal" }
        compose.onNodeWithText("先息后本").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("816.67").fetchSemanticsNodes().size >= 12 }

        fields[0].performTextReplacement("")
        compose.onNodeWithText("开始计算").performClick()
        compose.waitUntil(30_000) { exists("READY") }
        assertEquals("请输入有效的贷款参数", ShadowToast.getTextOfLatestToast())
    }
}
