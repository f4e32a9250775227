package com.caldavia.sucha.ui.mine

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.caldavia.sucha.testing.StandInScreenTest
import com.caldavia.sucha.testing.logIn
import com.caldavia.sucha.ui.root.ViolationNoticeDestination
import com.caldavia.sucha.ui.web.AgreementScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Agreement, about, complaint, refund, message-centre and violation-notice jobs (W01, W03, P01–P05) through their screens against the stand-in. */
class MinePagesTest : StandInScreenTest() {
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
        waitForText("ROUTE back")
        assertEquals("张三", stub.server.state.complaints.single().name)
    }

    @Test
    fun refund_missingFieldsRefusedByServer_fullApplicationWithPhotoShowsItsStatus() {
        stub.logIn("13812345678")
        val photo = File.createTempFile("receipt", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        show { nav -> WithPicker(photo) { RefundScreen(onBack = { nav.popBackStack() }) } }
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
        show { nav -> ViolationNoticeDestination(nav)(nav.currentBackStackEntry!!) }
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("服务条款与隐私政策"))
        compose.onNodeWithText("服务条款与隐私政策").performClick()
        waitForText("AGREEMENT 5 服务条款与隐私政策")
    }
}
