package com.caldavia.sucha.ui.mine

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.LocationRequestBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.stubserver.KEFU_ID
import com.caldavia.sucha.testing.StandInScreenTest
import com.caldavia.sucha.testing.buyVip
import com.caldavia.sucha.testing.logIn
import com.caldavia.sucha.ui.settings.SettingsScreen
import com.caldavia.sucha.ui.user2.BindPhoneScreen
import com.caldavia.sucha.ui.user2.HelpCenterScreen
import com.caldavia.sucha.ui.user2.LocationAuthScreen
import com.caldavia.sucha.ui.user2.RenameNicknameScreen
import com.caldavia.sucha.ui.user2.UpgradeScreen
import com.caldavia.sucha.ui.user2.UserProfileScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Mine tab and account jobs (ME01–ME07, U01–U06, T01) through their screens against the stand-in. */
class MineAccountTest : StandInScreenTest() {
    private val phone = "13812345678"
    private var kefuOpened = false

    private fun showMine() = show { nav ->
        MineScreen(
            { nav.navigate(it) }, { nav.navigate("back") }, { nav.navigate("login") },
            { nav.navigate("login") { popUpTo(0) { inclusive = true } } }, { kefuOpened = true },
        )
    }

    private fun user() = stub.server.state.users.values.single { it.phone == phone }

    @Test
    fun mineTab_cardRefreshedOnReturn_cellsVipShareAndKefu() {
        stub.logIn(phone)
        showMine()
        waitForText("用户5678")
        compose.onNodeWithText("用户5678").performClick()
        waitForText("ROUTE user2/profile")
        user().nickName = "小明" // renamed there (U02); back on the tab, the card shows it
        compose.runOnIdle { nav.popBackStack() }
        waitForText("小明")
        showMine()
        compose.onNodeWithText("立即开通").performScrollTo().performClick()
        waitForText("ROUTE vip")
        for ((cell, route) in listOf("查询记录" to "ROUTE records", "我的消息" to "ROUTE messages", "版本更新" to "ROUTE about/version", "隐私协议" to "AGREEMENT 3 隐私协议")) {
            showMine()
            compose.onNodeWithText(cell).performScrollTo().performClick()
            waitForText(route)
        }
        showMine()
        compose.onNodeWithText("在线客服").performScrollTo().performClick()
        assertTrue(kefuOpened)
        compose.onNodeWithText("分享好友").performScrollTo().performClick()
        val chooser = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    }

    @Test
    fun mineTab_logoutAndDeleteAccountAfterConfirm() {
        stub.logIn(phone)
        showMine()
        compose.onNodeWithText("退出登录").performScrollTo().performClick()
        compose.onNodeWithText("确定").performClick()
        waitForText("ROUTE login")
        assertFalse(Session.isLoggedIn)
        assertEquals(1, stub.server.state.users.keys.count { it != KEFU_ID }) // besides the customer-service account

        stub.logIn(phone)
        showMine()
        compose.onNodeWithText("注销账户").performScrollTo().performClick()
        compose.onNodeWithText("确定注销").performClick()
        waitForText("ROUTE login")
        assertFalse(Session.isLoggedIn)
        assertEquals(setOf(KEFU_ID), stub.server.state.users.keys)
    }

    @Test
    fun mineTab_cancelWhileDeletingKeepsTheDialogUntilDone() {
        stub.logIn(phone)
        showMine()
        compose.onNodeWithText("注销账户").performScrollTo().performClick()
        synchronized(stub.server.state) { // the stand-in answers once this is let go
            compose.onNodeWithText("确定注销").performClick()
            compose.onNodeWithText("取消").performClick()
            compose.onNodeWithText("注销中…").assertExists()
        }
        waitForText("ROUTE login")
        assertFalse(Session.isLoggedIn)
    }

    @Test
    fun profile_sexChoiceAndAvatarUploadSaved() {
        stub.logIn(phone)
        val photo = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        show { nav -> WithPicker(photo) { UserProfileScreen({}, { nav.navigate("user2/rename") }, {}, {}) } }
        waitForText("未设置")
        compose.onNodeWithText("未设置").performScrollTo().performClick()
        compose.onNodeWithText("女").performClick()
        compose.onNodeWithText("确定").performClick()
        waitForToast("保存成功")
        assertEquals(2, user().sex)
        waitForText("换头像")
        compose.onNodeWithText("换头像").performScrollTo().performClick()
        waitForToast("头像已更新")
        assertEquals(listOf<Byte>(9, 8, 7), stub.server.state.uploads.getValue(user().avatar.substringAfterLast('/')).bytes.toList())
    }

    @Test
    fun rename_emptyRefused_newNameSaved() {
        stub.logIn(phone)
        show { nav -> RenameNicknameScreen(onBack = {}, onSaved = { nav.navigate("back") }) }
        waitForText("当前昵称：用户5678")
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.onNodeWithText("保存").performClick()
        waitForToast("昵称不能为空")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("小明")
        compose.onNodeWithText("保存").performClick()
        waitForText("ROUTE back")
        assertEquals("小明", user().nickName)
    }

    @Test
    fun bindPhone_wrongCodeRefused_rightCodeBinds() {
        stub.logIn(phone)
        show { nav -> BindPhoneScreen(onBack = {}, onBound = { nav.navigate("back") }) }
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("13900001111")
        compose.onNodeWithText("获取验证码").performClick()
        waitFor("SMS code") { stub.server.state.smsCodes["13900001111"] != null }
        waitForToast("验证码已发送")
        val code = stub.server.state.smsCodes.getValue("13900001111").code
        fields[1].performTextInput(((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        compose.onNodeWithText("确认绑定").performScrollTo().performClick()
        waitForToast("验证码错误")
        fields[1].performTextReplacement(code)
        compose.onNodeWithText("确认绑定").performScrollTo().performClick()
        waitForText("ROUTE back")
        assertEquals("13900001111", stub.server.state.users.values.single { it.id != KEFU_ID }.phone)
    }

    @Test
    fun help_showsHotline_andOpensComplaint() {
        show { nav -> HelpCenterScreen({}, {}, {}, { nav.navigate("complaint") }, {}) }
        waitForText("400-000-0000")
        compose.onNodeWithText("监管投诉").performScrollTo().performClick()
        waitForText("ROUTE complaint")
    }

    @Test
    fun upgrade_latestThenNewerOffersTheDownload() {
        show { UpgradeScreen(onBack = {}, onOpenAbout = {}) }
        waitForText("已是最新版本")
        stub.server.state.latestVersion = "2.3.0"
        show { UpgradeScreen(onBack = {}, onOpenAbout = {}) }
        waitForText("2.3.0")
        compose.onNodeWithText("立即下载安装").performScrollTo().performClick()
        assertTrue(shadowOf(compose.activity.application).nextStartedActivity.dataString!!.endsWith("sucha-2.3.0.apk"))
    }

    @Test
    fun locationAuth_loggedOutGoesToLogin_grantThenCancel() {
        show { nav -> LocationAuthScreen(onBack = {}, onDone = { nav.navigate("login") }) }
        compose.onNodeWithText("去登录").performClick()
        waitForText("ROUTE login")

        stub.logIn("13900002222")
        stub.buyVip(2) // a senior member may ask a number with no account yet
        runBlocking { Api.service.requestLocation(LocationRequestBody(1, phone)).unwrap() }
        stub.logIn(phone)
        show { nav -> LocationAuthScreen(onBack = {}, onDone = { nav.navigate("login") }) }
        waitForText("同意")
        compose.onNodeWithText("同意").performClick()
        compose.onNodeWithText("30天").performClick()
        compose.onNodeWithText("确定").performClick()
        waitForText("解除")
        assertEquals(1, stub.server.state.requests.single().state)
        compose.onNodeWithText("解除").performClick()
        waitForText("暂无生效中的授权")
        assertTrue(stub.server.state.requests.single().cancelled)
    }

    @Test
    fun settings_clearCacheEmptiesTheCacheDir() {
        val cached = File(compose.activity.cacheDir, "img.bin").apply { writeBytes(ByteArray(2048)) }
        show { SettingsScreen(onBack = {}) }
        compose.onNodeWithText("清除缓存").performScrollTo().performClick()
        waitForToast("已清理 0.0MB 缓存")
        assertFalse(cached.exists())
    }

    @Test
    fun settings_locationBarShowsAGrantMadeInSystemSettings() {
        show { SettingsScreen(onBack = {}) }
        val full = { compose.onAllNodesWithText("100%").fetchSemanticsNodes().size }
        val before = full()
        compose.onAllNodesWithText("定位权限")[1].performScrollTo().performClick()
        shadowOf(compose.activity.application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitFor("location bar at 100%") { full() == before + 1 }
    }
}
