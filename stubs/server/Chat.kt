/*
 * Stand-in backend: customer-service chat: the kefu account, conversations, history, and the
 * WebSocket relay at chat.example/ws (Authorization: token). Frames are JSON: a client sends
 * {type:"message", recipientId, content, contentType}; the server stores each message and pushes
 * {type:"message", data:{message row as in history}} to every open socket of the recipient. The kefu
 * account (117) is an ordinary user who signs in by SMS code with KEFU_PHONE; its replies come from
 * whoever is signed in as it.
 */
package com.caldavia.sucha.stubserver

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/** The customer-service account; the app knows it by this id. */
const val KEFU_ID = 117L
/** The phone number the customer-service account signs in with. */
const val KEFU_PHONE = "13900000117"

private fun StubServer.name(id: Long) = if (id == KEFU_ID) "在线客服" else state.users[id]?.nickName.orEmpty()
private fun StubServer.avatar(id: Long) =
    if (id == KEFU_ID) "https://chat.example/static/img/kefu.png" else state.users[id]?.avatar.orEmpty()

fun StubServer.messageJson(m: ImMessage) = mapOf(
    "id" to m.id, "senderId" to m.from, "recipientId" to m.to, "content" to m.content, "contentType" to m.contentType,
    "avatar" to avatar(m.from), "nickName" to name(m.from), "senderName" to name(m.from), "sendTime" to formatTime(m.time),
    "isRead" to if (m.read) 1 else 0, "isCustomer" to if (m.from == KEFU_ID) "1" else "0",
)

/** Stores a chat message; the WebSocket relay and the kefu side both send through here. */
fun StubServer.storeMessage(from: Long, to: Long, content: String, contentType: String = "text"): ImMessage = synchronized(state) {
    ImMessage(state.nextId(), from, to, content, contentType, state.now()).also { state.messages += it }
}

/** Customer service writes to a user (the operator's side; tests call it). */
fun StubServer.kefuSay(userId: Long, content: String) = storeMessage(KEFU_ID, userId, content).also { push(it) }

/** Sends a stored message to every open socket of its recipient. */
private fun StubServer.push(m: ImMessage) {
    val frame = jsonOf("type" to "message", "data" to messageJson(m)).toString()
    synchronized(state) { state.sockets[m.to].orEmpty().toList() }.forEach { it.send(frame) }
}

/** Cuts the open chat sockets of [userId] (a dropped network, for tests of reconnecting). */
fun StubServer.dropChatSockets(userId: Long) {
    synchronized(state) { state.sockets.remove(userId).orEmpty() }.forEach { it.close(1001, "dropped") }
}

private fun StubServer.chatSocket(userId: Long) = object : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        synchronized(state) { state.sockets.getOrPut(userId) { mutableListOf() } += webSocket }
        log("chat socket open for $userId")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val frame = runCatching { json.parseToJsonElement(text) as JsonObject }.getOrNull() ?: return
        fun field(key: String) = (frame[key] as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()
        if (field("type") != "message") return
        val to = field("recipientId").toDoubleOrNull()?.toLong() ?: 0L
        val content = field("content")
        val known = synchronized(state) { to in state.users }
        if (!known || to == userId || content.isEmpty()) return log("chat frame refused from $userId: $text")
        push(storeMessage(userId, to, content, if (field("contentType") == "image") "image" else "text"))
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
        forget(webSocket)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)

    private fun forget(webSocket: WebSocket) = synchronized(state) { state.sockets[userId]?.remove(webSocket); Unit }
}

/** The web customer-service page: the chat with customer service of the user the token names (guests get the greeting). */
private fun StubServer.webChat(u: User?, token: String): String {
    fun esc(t: String) = t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    val rows = state.messages.filter { u != null && (it.from == u.id && it.to == KEFU_ID || it.from == KEFU_ID && it.to == u.id) }
        .joinToString("") { "<p class=\"${if (it.from == KEFU_ID) "k" else "u"}\">${esc(name(it.from))} ${formatTime(it.time)}<br>${esc(it.content)}</p>" }
    val form = if (u == null) "<p>登录后可在此与客服对话；也可拨打客服电话 400-000-0000。</p>"
    else "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"${esc(token)}\"><input name=\"content\" placeholder=\"请输入消息\"><button>发送</button></form>"
    return """<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<title>在线客服</title><style>.k{background:#f2f3f5}.u{background:#e6f0ff;text-align:right}p{padding:8px;border-radius:6px}</style></head>
<body><h3>在线客服</h3><p class="k">${name(KEFU_ID)}<br>您好，请问有什么可以帮您？</p>$rows$form</body></html>"""
}

fun StubServer.chatRoutes(r: Router) {
    state.users[KEFU_ID] = User(KEFU_ID, KEFU_PHONE, "", state.now()).also { it.nickName = "在线客服" }
    r.get("ws", hosts = setOf("chat.example")) { Reply.Raw(MockResponse().withWebSocketUpgrade(chatSocket(me.id))) }
    // the help centre, kefu2 and the sell-car page open it; a message sent from it reaches customer service's sockets
    r.any("addons/kefu/index/index", auth = false) {
        val u = user ?: state.tokens[str("token")]?.let { state.users[it] }
        if (u != null && u.id != KEFU_ID && str("content").isNotEmpty()) push(storeMessage(u.id, KEFU_ID, str("content")))
        Reply.Text(webChat(u, str("token").ifEmpty { token }))
    }
    r.get("message/getCustomerServiceInfo", auth = false) {
        ok(mapOf("userId" to KEFU_ID, "userName" to "kefu", "nickName" to name(KEFU_ID), "avatar" to avatar(KEFU_ID),
            "online" to if (state.sockets[KEFU_ID].isNullOrEmpty()) "0" else "1", "phonenumber" to "400-000-0000", "sex" to "0"))
    }
    r.get("message/getPrivateMessageList") {
        val mine = state.messages.filter { it.from == me.id || it.to == me.id }
        val rows = mine.groupBy { if (it.from == me.id) it.to else it.from }.map { (peer, list) ->
            val last = list.last()
            mapOf("senderId" to peer, "recipientId" to me.id, "lastMessage" to if (last.contentType == "image") "[图片]" else last.content,
                "sendTime" to formatTime(last.time), "unreadCount" to list.count { it.to == me.id && !it.read }, "nickName" to name(peer),
                "avatar" to avatar(peer), "contentType" to last.contentType, "isCustomer" to if (peer == KEFU_ID) "1" else "0",
                "isRead" to if (list.any { it.to == me.id && !it.read }) 0 else 1)
        }.sortedByDescending { it["sendTime"] as String }
        page(rows)
    }
    r.get("message/getPrivateMessageContextList") {
        val peer = long("senderId", "targetId")
        val list = state.messages.filter { (it.from == me.id && it.to == peer) || (it.from == peer && it.to == me.id) }
        val rows = list.takeLast(int("pageSize").takeIf { it > 0 } ?: 200).map { messageJson(it) }
        list.filter { it.to == me.id }.forEach { it.read = true }
        page(rows, list.size)
    }
}
