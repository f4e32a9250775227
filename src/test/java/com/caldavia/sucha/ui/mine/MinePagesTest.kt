package com.caldavia.sucha.ui.mine

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn
import com.caldavia.sucha.ui.web.AgreementScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.caldavia.sucha.core.Session
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 7 jobs (W01, W03, P01–P05) through their screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MinePagesTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            Session.init(app)
            Session.clear()
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()

    /** Network replies reach the main looper as posted tasks, which waitUntil alone does not run. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            compose.waitForIdle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "waited for $what; latest toast: " + ShadowToast.getTextOfLatestToast() }
            Thread.sleep(20)
        }
    }

    private fun waitForText(text: String) =
        waitFor(text) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** The screen at the start of a real NavHost; the routes it opens show their arguments. */
    private lateinit var nav: NavHostController
    private val screen = mutableStateOf<@Composable (NavHostController) -> Unit>({})
    private var shown = 0

    /** Shows a fresh screen (the content is set once per test; later calls replace the screen). */
    private fun show(next: @Composable (NavHostController) -> Unit) {
        screen.value = next
        if (shown++ > 0) {
            compose.runOnIdle { nav.popBackStack("start", inclusive = false) }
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
            composable("back") { Text("BACK") }
        }
    }

    private fun webViews(v: View): List<WebView> = when (v) {
        is WebView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun agreement_loadsTheStandInTextByType_unknownTypeShowsTheError() {
        show { nav -> AgreementScreen(templateType = 4, pageTitle = "会员服务协议", onBack = { nav.popBackStack() }) }
        waitForText("READ ONLY")
        val page = webViews(compose.activity.window.decorView).single()
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("<h2>会员服务协议</h2>"))

        show { AgreementScreen(templateType = 9, pageTitle = "x", onBack = {}) }
        waitForText("文档加载失败")
    }

    @Test
    fun about_showsServerInfo_opensAgreements_versionCheckOffersTheNewerApk() {
        show { nav -> AboutScreen(onBack = {}, onOpenAgreement = { id, title -> nav.navigate("agreement/$id?title=$title") }) }
        waitForText("400-000-0000")
        compose.onNodeWithText("服务协议").performScrollTo().performClick()
        waitForText("AGREEMENT 5 服务协议")

        // about/version: the current 2.2.5 is the newest, then the stand-in offers 2.3.0
        show { AboutScreen(onBack = {}, onOpenAgreement = { _, _ -> }, openUserAgreement = true) }
        waitForToast("已是最新版本")
        stub.server.state.latestVersion = "2.3.0"
        show { AboutScreen(onBack = {}, onOpenAgreement = { _, _ -> }, openUserAgreement = true) }
        waitForText("v2.3.0")
        compose.onNodeWithText("立即更新").performClick()
        val opened = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.endsWith("sucha-2.3.0.apk"))
    }

    @Test
    fun complaint_shortTextRefused_fullFormStoredAndScreenLeaves() {
        show { nav -> ComplaintScreen(onBack = { nav.navigate("back") }) }
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("张三")
        fields[1].performTextInput("13812345678")
        fields[2].performTextInput("太短")
        compose.onNodeWithText("提交投诉").performScrollTo().performClick()
        waitForToast("投诉内容至少需要10个字符")
        assertTrue(stub.server.state.complaints.isEmpty())

        stub.logIn("13812345678")
        fields[2].performTextInput("，某商家冒用本平台名义收费")
        compose.onNodeWithText("提交投诉").performScrollTo().performClick()
        waitForText("BACK")
        assertEquals("张三", stub.server.state.complaints.single().name)
    }

    @Test
    fun refund_missingFieldsRefusedByServer_fullApplicationWithPhotoShowsItsStatus() {
        stub.logIn("13812345678")
        val photo = File.createTempFile("receipt", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // The photo picker answers with the file, as the system picker would.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            }
        }
        val owner = object : ActivityResultRegistryOwner { override val activityResultRegistry = registry }
        show { nav -> CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) { RefundScreen(onBack = { nav.popBackStack() }) } }
        waitForText("提交申请")
        compose.onNodeWithText("提交申请").performScrollTo().performClick()
        waitForToast("请完整填写退款信息")

        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("张三")
        fields[1].performTextInput("13812345678")
        fields[2].performTextInput("39.9")
        fields[3].performTextInput("误购会员")
        compose.onNodeWithText("上传凭证图片").performScrollTo().performClick()
        waitForText("更换凭证图片")
        compose.onNodeWithText("提交申请").performScrollTo().performClick()
        waitForText("退款处理中")
        val refund = stub.server.state.refunds.single()
        assertEquals("39.9", refund.amount)
        val stored = refund.pics.single().substringAfterLast('/')
        assertEquals(listOf<Byte>(1, 2, 3, 4), stub.server.state.uploads.getValue(stored).bytes.toList())
    }

    @Test
    fun messages_listMarkAllReadDeleteAndOpen() {
        stub.logIn("13812345678")
        show { nav -> MessageCenterScreen(titleText = "消息中心", onBack = {}, onOpenNotice = { nav.navigate("query2/notice?noticeId=$it") }, onOpenAuthz = {}) }
        waitForText("服务升级通知")
        assertEquals(2, compose.onAllNodesWithText("未读").fetchSemanticsNodes().size)
        compose.onNodeWithText("全部已读").performClick()
        waitForToast("已全部设为已读")
        assertEquals(0, compose.onAllNodesWithText("未读").fetchSemanticsNodes().size)

        compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("删除"))[0].performClick()
        compose.onNodeWithText("确认").performClick()
        waitForToast("删除成功")
        val (gone, kept) = stub.server.state.notices.partition { it.id in stub.server.state.noticeDeleted.values.single() }
        assertEquals(0, compose.onAllNodesWithText(gone.single().title).fetchSemanticsNodes().size)

        compose.onNodeWithText(kept.single().title).performClick()
        waitForText("NOTICE ${kept.single().id}")
    }

    @Test
    fun violationNotice_termsButtonOpensTheServiceAgreement() {
        show { nav -> ViolationNoticeScreen(onBack = {}, onOpenAgreement = { id, title -> nav.navigate("agreement/$id?title=$title") }) }
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("服务条款与隐私政策"))
        compose.onNodeWithText("服务条款与隐私政策").performClick()
        waitForText("AGREEMENT 5 服务条款与隐私政策")
    }
}
