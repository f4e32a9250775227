/* Stand-in backend: customer-service chat, HTTP part (§K): the kefu account, conversations, history. */
package com.caldavia.sucha.stubserver

/** The customer-service account; the app knows it by this id. */
const val KEFU_ID = 117L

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
fun StubServer.kefuSay(userId: Long, content: String) = storeMessage(KEFU_ID, userId, content)

fun StubServer.chatRoutes(r: Router) {
    r.get("message/getCustomerServiceInfo", auth = false) {
        ok(mapOf("userId" to KEFU_ID, "userName" to "kefu", "nickName" to name(KEFU_ID), "avatar" to avatar(KEFU_ID),
            "online" to "1", "phonenumber" to "400-000-0000", "sex" to "0"))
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
