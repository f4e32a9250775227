/*
 * Keeps one WebSocket to the IM backend for a single user and republishes it as a connection-state
 * flow and an event flow. connect and disconnect swap the socket under the object lock, and every
 * listener callback first checks that its socket is still the current one, so replaced sockets
 * change nothing. Incoming text becomes events through parseFrame, and outgoing messages go
 * through send only while connected. A lost connection makes onLost schedule a delayed reopen with
 * a doubling wait, and a successful onOpen or a fresh connect resets the attempt count.
 */
package com.caldavia.sucha.core.im

import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.backendUrl
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * IM 长连接（WebSocket，`chat.example/ws`，带 `Authorization` token 头）。
 *
 * 帧均为 JSON：
 *  - 发：`{type:"message", recipientId, content, contentType:"text"|"image"}`；
 *  - 收：`{type:"message", data:{id, senderId, recipientId, content, contentType, sendTime, nickName,
 *    senderName, avatar, isCustomer}}`、`{type:"revoke", data:{senderId, content}}`、`{type:"pong"}`，
 *    其余类型作为个人消息原样交出。
 * 意外断开后按 1/2/4/8/16 秒退避重连，五次仍失败则进入 [ImConnectionState.FAILED]。
 */
object ImClient {

    /**
     * Retries allowed after a loss before the state becomes FAILED; attempt n (from 0) waits 1000
     * shl n ms, which gives 1, 2, 4, 8 and 16 seconds.
     */
    private const val MAX_RECONNECT_ATTEMPTS = 5

    private val _state = MutableStateFlow(ImConnectionState.IDLE)
    val state: StateFlow<ImConnectionState> = _state.asStateFlow()

    /**
     * There is no replay, so events emitted while nobody collects are lost; once 64 are buffered
     * for a slow collector, tryEmit returns false and the event is dropped.
     */
    private val _events = MutableSharedFlow<ImEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<ImEvent> = _events.asSharedFlow()

    /**
     * pingInterval makes OkHttp ping every 20 seconds; a missing pong surfaces as onFailure and so
     * as a reconnect.
     */
    private val okHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .pingInterval(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * SupervisorJob keeps one failed retry coroutine from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Listener callbacks compare against this by identity, so replacing it or setting it to null
     * silences the old socket.
     */
    private var socket: WebSocket? = null
    private var userId = 0L
    /**
     * Counts retries since the last open or connect and is also the shift amount for the next
     * wait.
     */
    private var attempts = 0
    private var reconnectJob: Job? = null

    /** 以 [userId] 连接；同一用户已连上或正在连接时不重复连接。 */
    @Synchronized
    fun connect(userId: Long) {
        if (userId <= 0) return
        if (userId == this.userId && socket != null &&
            (_state.value == ImConnectionState.CONNECTED || _state.value == ImConnectionState.CONNECTING)
        ) return
        // The old socket's late callbacks are ignored because open() replaces socket before they
        // arrive.
        reconnectJob?.cancel()
        socket?.cancel()
        this.userId = userId
        attempts = 0
        open(ImConnectionState.CONNECTING)
    }

    /** 未连通时重连；不传 [userId] 时用上次连接的用户。 */
    fun reconnectIfNeeded(userId: Long = this.userId) {
        // Unlocked early exit; connect repeats the check under the lock.
        if (isConnected() || _state.value == ImConnectionState.CONNECTING) return
        connect(userId)
    }

    /** 主动断开，不再重连。 */
    @Synchronized
    fun disconnect() {
        reconnectJob?.cancel()
        val ws = socket
        // A RECONNECTING client has no socket but must still move to CLOSED, so a retry that
        // already started fails its state check.
        if (ws == null && _state.value != ImConnectionState.RECONNECTING) return
        socket = null
        // The socket is cleared first, so this close reaches onLost as a stale socket and starts
        // no reconnect.
        ws?.close(1000, "bye")
        _state.value = ImConnectionState.CLOSED
        _events.tryEmit(ImEvent.Disconnected(1000, "bye", willReconnect = false))
    }

    /**
     * Both checks are needed because socket is already set while the state is still CONNECTING.
     */
    fun isConnected(): Boolean = socket != null && _state.value == ImConnectionState.CONNECTED

    /** 发文本给 [to]；已交给连接发送返回 true。 */
    fun sendText(content: String, to: Long): Boolean = send(to, content, "text")

    /** 发图片（已上传的地址）给 [to]。 */
    fun sendImage(url: String, to: Long): Boolean = send(to, url, "image")

    /**
     * Returns false without queuing when not connected; a true result means OkHttp only enqueued
     * the frame.
     */
    private fun send(to: Long, content: String, contentType: String): Boolean {
        val ws = socket
        if (ws == null || !isConnected()) return false
        val frame = buildJsonObject {
            put("type", "message")
            put("recipientId", to)
            put("content", content)
            put("contentType", contentType)
        }
        return ws.send(frame.toString())
    }

    private fun open(newState: ImConnectionState) {
        _state.value = newState
        val request = Request.Builder()
            .url(backendUrl("https://chat.example/ws?userId=$userId"))
            .apply { Session.token.takeIf { it.isNotEmpty() }?.let { header("Authorization", it) } }
            .build()
        // The connection opens asynchronously, so the state stays at newState until onOpen.
        socket = okHttp.newWebSocket(request, listener)
    }

    /**
     * Runs on listener threads and is locked together with connect and disconnect, so the identity
     * check and the state change see the same socket.
     */
    @Synchronized
    private fun onLost(ws: WebSocket, code: Int, reason: String) {
        // A socket replaced by connect() or closed by disconnect() reports nothing.
        if (ws !== socket) return
        socket = null
        // After five failed retries attempts is 5, so willReconnect is false and the state ends at
        // FAILED.
        val willReconnect = attempts < MAX_RECONNECT_ATTEMPTS
        _events.tryEmit(ImEvent.Disconnected(code, reason, willReconnect))
        if (!willReconnect) {
            _state.value = ImConnectionState.FAILED
            return
        }
        _state.value = ImConnectionState.RECONNECTING
        // Post-increment: the first loss waits 1000 shl 0 = 1000 ms and the fifth waits 16000 ms.
        val wait = 1000L shl attempts++
        reconnectJob = scope.launch {
            delay(wait)
            synchronized(this@ImClient) {
                // Checked again under the lock because connect or disconnect may have run during
                // the delay.
                if (socket == null && _state.value == ImConnectionState.RECONNECTING) open(ImConnectionState.RECONNECTING)
            }
        }
    }

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@ImClient) {
                if (webSocket !== socket) return
                // A successful open resets the backoff.
                attempts = 0
                _state.value = ImConnectionState.CONNECTED
            }
            _events.tryEmit(ImEvent.Connected)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Frames that are not JSON objects are dropped.
            if (webSocket === socket) parseFrame(text)?.let { _events.tryEmit(it) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close, which then counts as a loss, so a server-initiated close
            // also reconnects.
            webSocket.close(1000, null)
            onLost(webSocket, code, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // -1 when there is no HTTP response, as with a network error before the handshake.
            onLost(webSocket, response?.code ?: -1, t.message.orEmpty())
        }
    }

    /** 解析服务端下发的一帧；不是 JSON 对象时返回 null。 */
    internal fun parseFrame(text: String): ImEvent? {
        val frame = runCatching { ImApi.json.parseToJsonElement(text) as? JsonObject }.getOrNull() ?: return null
        // Fields come from the data object when there is one, or else from the frame itself.
        val data = frame["data"] as? JsonObject ?: frame
        // The type is matched case-insensitively; a missing type gives "" and falls through to
        // Personal.
        return when (frame.str("type").lowercase()) {
            "message" -> ImEvent.Message(
                ImMessage(
                    id = data.long_("id", "messageId"),
                    senderId = data.long_("senderId"),
                    recipientId = data.long_("recipientId"),
                    content = data.str("content"),
                    contentType = data.str("contentType").ifBlank { "text" },
                    avatar = data.str("avatar"),
                    nickName = data.str("nickName"),
                    senderName = data.str("senderName"),
                    sendTimeMillis = parseImTimeToMillis(data.str("sendTime")),
                    isCustomer = data.str("isCustomer") == "1",
                ),
            )
            "revoke" -> ImEvent.Revoked(text, data.long_("senderId"), data.str("content"))
            "pong" -> ImEvent.Pong
            else -> ImEvent.Personal(text)
        }
    }
}

/**
 * Returns the first key whose primitive is a quoted string, even "", or a non-empty unquoted value
 * such as 12 or true; JSON null and non-primitives are skipped; with no match it returns "".
 */
private fun JsonObject.str(vararg keys: String): String {
    for (k in keys) {
        val p = this[k] as? JsonPrimitive ?: continue
        if (p.contentOrNull != null && (p.contentOrNull!!.isNotEmpty() || p.isString)) {
            return p.contentOrNull ?: ""
        }
    }
    return ""
}

/**
 * Accepts numbers or numeric strings after trimming; "12.9" fails toLong, parses as a double and
 * truncates to 12; the first key that parses wins, else 0.
 */
private fun JsonObject.long_(vararg keys: String): Long {
    for (k in keys) {
        val p = this[k] as? JsonPrimitive ?: continue
        p.contentOrNull?.trim()?.toLongOrNull()?.let { return it }
        p.contentOrNull?.trim()?.toDoubleOrNull()?.let { return it.toLong() }
    }
    return 0L
}
