package com.caldavia.sucha.testing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.app.ActivityOptionsCompat
import java.io.File
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * A screen under test at the start of a real NavHost, against the stand-in server, logged out at
 * first. The routes screens open are stand-ins that show the route: "ROUTE <route>", agreements as
 * "AGREEMENT <id> <title>", a notice as "NOTICE <id>".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class StandInScreenTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()

    @Before fun loggedOut() = Session.run { init(ApplicationProvider.getApplicationContext()); clear() }

    /** Network replies reach the main looper as posted tasks, which waitUntil alone does not run. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            compose.waitForIdle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "waited for $what; latest toast: " + ShadowToast.getTextOfLatestToast() }
            Thread.sleep(20)
        }
    }

    fun waitForText(text: String) =
        waitFor(text) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** Shows [content] with a system picker that answers with [file], as the real picker would. */
    @Composable
    fun WithPicker(file: File, content: @Composable () -> Unit) {
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            }
        }
        val owner = object : ActivityResultRegistryOwner { override val activityResultRegistry = registry }
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner, content = content)
    }

    lateinit var nav: NavHostController
    private val screen = mutableStateOf<@Composable (NavHostController) -> Unit>({})
    private var shown = 0

    /** Shows a fresh screen (the content is set once per test; later calls replace the screen). */
    fun show(next: @Composable (NavHostController) -> Unit) {
        screen.value = next
        if (shown++ > 0) {
            compose.runOnIdle { if (!nav.popBackStack("start", inclusive = false)) nav.navigate("start") }
            return compose.waitForIdle()
        }
        compose.setContent { NavHostWithScreen() }
    }

    @Composable
    private fun NavHostWithScreen() {
        val nav = rememberNavController().also { nav = it }
        NavHost(nav, startDestination = "start") {
            composable("start") { key(screen.value) { screen.value(nav) } }
            composable("agreement/{id}?title={title}") { Text("AGREEMENT ${it.arguments?.getString("id")} ${it.arguments?.getString("title")}") }
            composable("query2/notice?noticeId={noticeId}") { Text("NOTICE ${it.arguments?.getString("noticeId")}") }
            composable("web?url={url}&title={title}") { Text("ROUTE web ${it.arguments?.getString("url")}") }
            for (route in ROUTES) composable(route) { Text("ROUTE $route") }
        }
    }

    private companion object {
        val ROUTES = listOf(
            "back", "login", "vip", "records", "query/location-history", "refund", "about", "about/version", "messages",
            "complaint", "user2/profile", "user2/rename", "user2/bind-phone",
        )
    }
}
