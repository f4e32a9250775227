package com.caldavia.sucha.ui.kefu2

import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.testing.StandInScreenTest
import com.caldavia.sucha.testing.logIn
import com.caldavia.sucha.ui.mall2.registerMall2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** K03 through the kefu2 route as registerMall2 joins it, against the stand-in's customer-service info. */
class Kefu2ScreenTest : StandInScreenTest() {
    private fun showKefu2() = compose.setContent {
        val nav = rememberNavController()
        NavHost(nav, startDestination = "kefu2") {
            registerMall2(nav)
            composable("web?url={url}&title={title}") { Text("WEB ${it.arguments?.getString("url")} ${it.arguments?.getString("title")}") }
        }
    }

    @Test
    fun hotlineIsShownAndDialled_webChatOpensTheH5Page() {
        stub.logIn("13812345678")
        showKefu2()
        waitForText("400-000-0000")
        compose.onNodeWithText("STANDBY").assertExists() // nobody is signed in as customer service
        compose.onNodeWithText("拨打客服电话").performClick()
        val dial = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-000-0000", dial.dataString)

        compose.onNodeWithText("进入网页客服").performClick()
        waitForText("WEB $KEFU2_H5_URL 在线客服")
    }

    @Test
    fun loggedOut_asksToLogIn_andDialsNothing() {
        showKefu2()
        waitForText("登录后可查看专属客服信息")
        compose.onNodeWithText("拨打客服电话").performClick()
        waitForToast("暂无客服电话")
        assertNull(shadowOf(compose.activity).nextStartedActivity)
    }
}
