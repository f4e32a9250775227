package com.caldavia.sucha.core.net

import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rules of the network layer that every job rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetRulesTest {

    @Test
    fun unwrapReturnsDataOn200AndThrowsCodeAndMessageOtherwise() {
        assertEquals("x", ApiEnvelope(200, "", "x").unwrap())
        assertNull(ApiEnvelope<String>(200, "ok", null).unwrap())
        try {
            ApiEnvelope<String>(401, "登录状态已失效").unwrap(); fail()
        } catch (e: ApiException) {
            assertEquals(401, e.code); assertEquals("登录状态已失效", e.message)
        }
        try {
            ApiEnvelope<String>(500, " ").unwrap(); fail()
        } catch (e: ApiException) {
            assertEquals("请求失败(500)", e.message)
        }
    }

    @Test
    fun flexibleSerializersTakeNumbersAndStrings() {
        val json = AuthzApi.json
        val item = json.decodeFromString(
            AuthzRequestItemDto.serializer(),
            """{"requestId":"42","requestType":" 2 ","state":"1.9","mobile":13800138000,"latitude":30.5}""",
        )
        assertEquals(42L, item.requestId)
        assertEquals(2, item.requestType)
        assertEquals(1, item.state)
        assertEquals("13800138000", item.mobile)
        assertEquals("30.5", item.latitude)
        assertEquals(0, json.decodeFromString(AuthzRequestItemDto.serializer(), """{"state":"x"}""").state)

        val feed = { v: String -> Api.rawJson.decodeFromString(FeedItem.serializer(), """{"isGive":$v}""").isGive }
        assertTrue(feed("1")); assertTrue(feed("\"TRUE\"")); assertTrue(feed("true"))
        assertFalse(feed("0")); assertFalse(feed("2")); assertFalse(feed("\"yes\"")); assertFalse(feed("null"))
    }

    @Test
    fun loginStateAndUserComeFromTheStoredTokenAndJson() {
        Session.init(ApplicationProvider.getApplicationContext())
        Session.clear()
        assertFalse(Session.isLoggedIn)
        Session.saveLogin("tok-1")
        assertTrue(Session.isLoggedIn)
        assertEquals(0L, Session.getUserId())
        Session.userInfoJson = """{"userId":7,"isVip":1}"""
        assertEquals(7L, Session.getUserId())
        assertTrue(Session.isVip())
        Session.userInfoJson = "{broken"
        assertNull(Session.userInfo())
        Session.clear()
        assertFalse(Session.isLoggedIn)
    }
}
