package com.caldavia.sucha.ui.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollAction
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.testing.ComposeHostRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** H01–H03: the bundled home page's tiles through the JS bridge and the keyword router; all functions. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule(order = 0) val host = ComposeHostRule()

    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    private fun webViews(v: View): List<WebView> = when (v) {
        is WebView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun everyHomeTileOpensAKnownRouteOrTab() {
        val routes = mutableListOf<String>()
        val tabs = mutableListOf<Int>()
        val placeholders = mutableListOf<String>()
        compose.setContent {
            HomeQueryScreen(routes::add, placeholders::add, {}, {}, tabs::add)
        }
        compose.waitForIdle()
        val web = webViews(compose.activity.window.decorView).single()
        assertEquals("file:///android_asset/webhome/index.html", shadowOf(web).lastLoadedUrl)
        val bridge = shadowOf(web).getJavascriptInterface("AndroidHome") as HomeJsBridge

        val html = compose.activity.assets.open("webhome/index.html").bufferedReader().readText()
        val tiles = Regex("""data-(name|tab)="([^"]+)"""").findAll(html).map { it.groupValues[1] to it.groupValues[2] }.toList()
        tiles.forEach { (kind, value) -> if (kind == "tab") bridge.tab(value.toInt()) else bridge.open(value) }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<String>(), placeholders)
        assertEquals(listOf(1), tabs)
        assertEquals(tiles.size - 1, routes.size)
        assertEquals(routes.size, routes.toSet().size)
        assertTrue(routes.containsAll(listOf("query/location?type=1", "query/phone-place", "fence", "vip", "violation-notice", "home/all-functions")))
        assertTrue(routes.any { it.startsWith("car/query?menuId=15&title=") })

        bridge.open("没有的功能")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("没有的功能"), placeholders)
    }

    @Test
    fun allFunctionsOpensTheTappedRoute() {
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "main") {
                composable("main") { Text("MAIN", Modifier.clickable { nav.navigate("home/all-functions") }) }
                composable("home/all-functions") { AllFunctionsScreen(onBack = { nav.popBackStack() }, onNavigate = { nav.navigate(it) }) }
                composable("calculator") { Text("CALCULATOR") }
            }
        }
        compose.onNodeWithText("MAIN").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("车贷计算器"))
        compose.onNodeWithText("车贷计算器").performClick()
        compose.onNodeWithText("CALCULATOR").assertExists()
    }
}
