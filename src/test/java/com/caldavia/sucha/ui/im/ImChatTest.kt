package com.caldavia.sucha.ui.im

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caldavia.sucha.core.im.ImClient
import com.caldavia.sucha.core.im.ImEvent
import com.caldavia.sucha.core.im.parseImTimeToMillis
import com.caldavia.sucha.stubserver.KEFU_ID
import com.caldavia.sucha.stubserver.KEFU_PHONE
import com.caldavia.sucha.stubserver.dropChatSockets
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** K01/K02 through the im routes (KefuChatScreen, ConversationListScreen) against the stand-in's chat relay. */
@RunWith(RobolectricTestRunner::class)
class ImChatTest {
    @get:Rule(order = 0) val stub = StubServerRule()

    @get:Rule(order = 1) val host = ComposeHostRule()

    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()

    private val peers = mutableListOf<Peer>()

    @After fun closePeers() = peers.forEach { it.socket.cancel() }

    @org.junit.Before fun freshClient() = com.caldavia.sucha.core.im.ImClient.disconnect()

    /** A second client on the stand-in: signs in by SMS code and holds its own chat socket. */
    private inner class Peer(phone: String) {
        private val http = OkHttpClient()
        private fun post(path: String, body: String) = http.newCall(
            Request.Builder().url("${stub.url}/$path").post(body.toRequestBody("application/json".toMediaType())).build(),
        ).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject }

        val frames = LinkedBlockingQueue<JsonObject>()
        private val opened = CountDownLatch(1)
        val socket: WebSocket

        init {
            post("sucha.example/api/send", """{"phone":"$phone"}""")
            val code = stub.server.state.smsCodes.getValue(phone).code
            val token = post("sucha.example/api/login", """{"phone":"$phone","code":"$code"}""")["data"]!!.jsonObject["token"]!!.jsonPrimitive.content
            val request = Request.Builder().url("${stub.url}/chat.example/ws").header("Authorization", token).build()
            socket = http.newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) = opened.countDown()
                override fun onMessage(webSocket: WebSocket, text: String) {
                    frames += Json.parseToJsonElement(text).jsonObject["data"]!!.jsonObject
                }
            })
            assertTrue(opened.await(10, TimeUnit.SECONDS))
            peers += this
        }

        fun say(to: Long, content: String) = socket.send("""{"type":"message","recipientId":$to,"content":"$content","contentType":"text"}""")
        /** The next message pushed to this client; waitForIdle lets the app's main thread run on meanwhile. */
        fun received(): JsonObject {
            repeat(100) { if (frames.isEmpty()) { compose.waitForIdle(); Thread.sleep(100) } }
            return frames.poll()!!
        }
    }

    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    private fun showIm(start: String) = compose.setContent {
        val nav = rememberNavController()
        NavHost(nav, startDestination = start) {
            registerIm(nav)
            composable("login") { Text("LOGIN") }
        }
    }

    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Connected, and the first history load answered: the message list has replaced the skeleton. */
    private fun waitForChat() = compose.waitUntil(30_000) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        ImClient.isConnected() && compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty()
    }

    private fun sendText(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("发送").performClick()
    }

    @Test
    fun userTextReachesKefu_kefuReplyShowsLive_emptyTextSendsNothing() {
        val me = stub.logIn("13812345678")
        val kefu = Peer(KEFU_PHONE)
        showIm("im/kefu")
        waitForChat()

        compose.onNodeWithText("发送").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText("发送").performClick()
        sendText("我的定位不准")
        waitForText("我的定位不准")
        val got = kefu.received()
        assertEquals("我的定位不准", got.text("content"))
        assertEquals(me.toString(), got.text("senderId"))
        assertEquals(1, stub.server.state.messages.size) // the blank sends went nowhere

        kefu.say(me, "您好，请打开定位权限")
        waitForText("您好，请打开定位权限")
    }

    @Test
    fun historyReloadsAfterTheConnectionDropsAndComesBack() {
        val me = stub.logIn("13812345678")
        val kefu = Peer(KEFU_PHONE)
        kefu.say(me, "早上好，有什么可以帮您")
        compose.waitUntil(30_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); stub.server.state.messages.size == 1 }
        showIm("im/kefu")
        waitForText("早上好，有什么可以帮您") // history of the conversation
        compose.waitUntil(30_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); ImClient.isConnected() }

        stub.server.dropChatSockets(me)
        compose.waitUntil(30_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); !ImClient.isConnected() }
        kefu.say(me, "您还在吗") // stored while the user is offline
        compose.waitUntil(30_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); ImClient.isConnected() }
        waitForText("您还在吗")
    }

    @Test
    fun imageIsUploadedAndSentToKefu() {
        stub.logIn("13812345678")
        val kefu = Peer(KEFU_PHONE)
        showIm("im/kefu")
        waitForChat()
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        val file = File(compose.activity.cacheDir, "photo.jpg").apply { writeBytes(bytes) }

        compose.onNodeWithContentDescription("发送图片").performClick()
        val shadow = shadowOf(compose.activity)
        val picker = shadow.peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        val got = kefu.received()
        assertEquals("image", got.text("contentType"))
        val stored = stub.server.state.uploads.getValue(got.text("content").substringAfterLast('/'))
        assertArrayEquals(bytes, stored.bytes)
        compose.waitUntil(30_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); compose.onAllNodesWithContentDescription("图片消息").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun conversationListShowsPeerWithUnreadCountAndOpensTheChat() {
        val me = stub.logIn("13812345678")
        Peer("13712345678").apply { say(me, "你好，方便通话吗"); say(me, "我在楼下") }
        compose.waitUntil(30_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); stub.server.state.messages.size == 2 }
        showIm("im/conversations")
        waitForText("用户5678")
        compose.onNodeWithText("我在楼下").assertExists()
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("客服离线").assertExists() // nobody is signed in as customer service

        compose.onNodeWithText("用户5678").performClick()
        waitForText("你好，方便通话吗")
        assertTrue(stub.server.state.messages.all { it.read })
    }

    @Test
    fun conversationListShowsTheRefusalOfAnEndedSession() {
        stub.logIn("13812345678")
        stub.server.state.tokens.clear() // the server has ended the session
        showIm("im/conversations")
        waitForText("登录状态已失效，请重新登录")
        compose.onNodeWithText("重新加载").assertExists()
    }

    @Test
    fun chatShowsTheRefusalOfHistoryForAnEndedSession() {
        stub.logIn("13812345678")
        stub.server.state.tokens.clear()
        showIm("im/kefu")
        waitForText("登录状态已失效，请重新登录")
    }

    @Test
    fun framesAndTimesAreRead() {
        val event = ImClient.parseFrame(
            """{"type":"message","data":{"id":"7","senderId":117,"recipientId":"1001","content":"hi","sendTime":"2026-12-16 08:00:00","isCustomer":"1"}}""",
        ) as ImEvent.Message
        with(event.message) {
            assertEquals(listOf(7L, 117L, 1001L), listOf(id, senderId, recipientId))
            assertEquals("text", contentType)
            assertTrue(isCustomer)
            assertEquals(parseImTimeToMillis("2026-12-16T08:00:00"), sendTimeMillis)
        }
        assertEquals(ImEvent.Pong, ImClient.parseFrame("""{"type":"pong"}"""))
        assertTrue(ImClient.parseFrame("""{"type":"notice","data":{}}""") is ImEvent.Personal)
        assertNull(ImClient.parseFrame("not json"))

        // Shanghai wall time; 10-digit numbers are seconds, 13-digit are milliseconds; junk is 0.
        assertEquals(1_781_568_000_000L, parseImTimeToMillis("2026-06-16 08:00:00"))
        assertEquals(1_781_568_000_000L, parseImTimeToMillis("1781568000"))
        assertEquals(1_781_568_000_000L, parseImTimeToMillis("1781568000000"))
        assertEquals(0L, parseImTimeToMillis("yesterday"))
    }
}
