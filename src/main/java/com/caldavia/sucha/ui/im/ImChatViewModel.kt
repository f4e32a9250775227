/*
 * Runs one customer-service chat screen by keeping a single UiState flow that merges the
 * connection status, history fetched through ImApi and live messages pushed by ImClient. After
 * start picks the target user, it opens the long connection and loads history. Outgoing text and
 * images first appear as SENDING bubbles with a local key, and markSendResult later rewrites them
 * to SENT or FAILED. Each history load replaces the server-side list but keeps local SENDING and
 * FAILED bubbles at the end. One-off notices go out on a separate toast flow.
 */
package com.caldavia.sucha.ui.im

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.im.ImApi
import com.caldavia.sucha.core.im.ImClient
import com.caldavia.sucha.core.im.ImConnectionState
import com.caldavia.sucha.core.im.ImEvent
import com.caldavia.sucha.core.im.ImMessage
import com.caldavia.sucha.core.im.parseImTimeToMillis
import com.caldavia.sucha.core.im.unwrapIm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 在线客服聊天：
 * 1. 解析客服 → 连接长连接（[ImClient]）→ 加载历史（[ImApi]）；
 * 2. 消息经长连接发送；
 * 3. 发送失败保留气泡并显示「重试」；
 * 4. 重新连上时刷新历史补缺。
 */
class ImChatViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Immutable snapshot of the screen; loggedIn takes the Session value at the moment each
     * default instance is built.
     */
    data class UiState(
        val initialized: Boolean = false,
        val loggedIn: Boolean = Session.isLoggedIn,
        val loading: Boolean = true,
        val targetUserId: Long = 0L,
        val targetName: String = "在线客服",
        val targetAvatar: String = "",
        val online: Boolean? = null,
        val isKefu: Boolean = true,
        val messages: List<ImUiMessage> = emptyList(),
        val error: String = "",
        val connection: ImConnectionState = ImConnectionState.IDLE,
        val uploading: Boolean = false,
    ) {
        /**
         * Derived rather than stored: true while any bubble is SENDING, which lets sendText refuse
         * a second text until the first resolves.
         */
        val sending: Boolean get() = messages.any { it.isSending }
        /** 顶部连接状态横幅文案，null=连接正常不展示。 */
        val connectionBanner: String? get() = when (connection) {
            ImConnectionState.CONNECTED -> null
            // When logged out, IDLE shows no banner, because start never connects in that case.
            ImConnectionState.IDLE -> if (loggedIn) "正在接入客服…" else null
            ImConnectionState.CONNECTING -> "正在连接客服通道…"
            ImConnectionState.RECONNECTING -> "网络连接已断开，正在重连…"
            ImConnectionState.CLOSED -> "连接已关闭，点击重新连接"
            ImConnectionState.FAILED -> "连接失败，点击重新连接"
        }
    }

    /**
     * All writes go through update, so the collectors and send coroutines launched here each apply
     * their change to the latest state.
     */
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * The extra buffer lets tryEmit return without suspending while up to 8 toasts wait for a slow
     * collector; past that, tryEmit returns false and the toast is lost.
     */
    private val _toasts = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val toasts: SharedFlow<String> = _toasts.asSharedFlow()

    /**
     * Makes start run only once per ViewModel, so calling it again does not resolve or connect a
     * second time.
     */
    private var started = false
    /**
     * Kept so scheduleHistoryReload can cancel an unfinished reload before starting a new one.
     */
    private var reloadJob: Job? = null
    /**
     * Incremented on every use, so it keeps local bubble keys apart and also makes keys unique for
     * live messages that have no id.
     */
    private var localSeq = 0

    init {
        // 连接状态跟随 ImClient 真实状态
        viewModelScope.launch {
            ImClient.state.collect { s -> _state.update { it.copy(connection = s) } }
        }
        // 实时事件：新消息、撤回、重新连上
        viewModelScope.launch {
            // Connected reloads only after a first successful load, because resolveTargetAndLoad
            // already runs the initial load.
            ImClient.events.collect { event ->
                when (event) {
                    is ImEvent.Message -> onWsMessage(event.message)
                    is ImEvent.Revoked -> scheduleHistoryReload()
                    is ImEvent.Connected -> if (loadedOnce) scheduleHistoryReload()
                    else -> Unit
                }
            }
        }
    }

    /** 进入聊天页时调用，传入预设的客服参数。 */
    fun start(targetUserId: Long, targetName: String, targetAvatar: String) {
        if (started) return
        started = true
        // Logged-out users get an initialized, non-loading state with no connection and no
        // history.
        if (!Session.isLoggedIn) {
            _state.update { it.copy(initialized = true, loggedIn = false, loading = false) }
            return
        }
        _state.update {
            it.copy(
                initialized = true,
                loggedIn = true,
                targetUserId = targetUserId,
                targetName = targetName.ifBlank { "在线客服" },
                targetAvatar = targetAvatar,
            )
        }
        // Runs in the background; until it finishes, the state shows the preset name and avatar.
        viewModelScope.launch { resolveTargetAndLoad(targetUserId, targetName, targetAvatar) }
    }

    /** 未连通时重连。 */
    fun reconnect() {
        if (!Session.isLoggedIn) return
        ImClient.reconnectIfNeeded(Session.getUserId())
    }

    /** 手动刷新历史。 */
    fun refresh() {
        val to = _state.value.targetUserId
        if (to <= 0) return
        // Until one load has succeeded, refresh shows the spinner and reports errors; after that
        // it reloads silently and leaves the state alone on failure.
        viewModelScope.launch { loadHistory(to, markLoaded = !loadedOnce) }
    }

    /** 断开长连接。 */
    fun disconnect() = ImClient.disconnect()

    override fun onCleared() {
        super.onCleared()
        ImClient.disconnect()
    }

    /** 发送文本：先占位 SENDING → 经长连接发送 → 回写 SENT/FAILED。 */
    fun sendText(raw: String) {
        val content = raw.trim()
        if (content.isEmpty()) return
        // This snapshot fixes the target id, so the send goes to whoever was the target when the
        // user tapped.
        val s = _state.value
        if (!s.loggedIn || s.targetUserId <= 0 || s.sending) return
        val me = Session.userInfo()
        val local = ImUiMessage(
            key = "local-${localSeq++}",
            senderId = Session.getUserId(),
            isSelf = true,
            contentType = "text",
            content = content,
            timeMillis = System.currentTimeMillis(),
            avatar = me?.avatar.orEmpty(),
            displayName = me?.nickName.orEmpty(),
            sendState = ImSendState.SENDING,
        )
        // The bubble is added before the network call so it shows at once with its SENDING state.
        _state.update { it.copy(messages = it.messages + local) }
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) { ImClient.sendText(content, s.targetUserId) }
            markSendResult(local.key, ok)
        }
    }

    /** 发送本地图片：先上传 → 再发 image 消息。 */
    fun sendImage(uri: Uri) {
        val s = _state.value
        // The uploading flag blocks a second upload; it is cleared as soon as the upload returns,
        // whether or not it succeeded.
        if (!s.loggedIn || s.targetUserId <= 0 || s.uploading) return
        _state.update { it.copy(uploading = true) }
        viewModelScope.launch {
            val url = ImApi.uploadImage(getApplication(), uri)
            _state.update { it.copy(uploading = false) }
            // A failed upload creates no bubble, so nothing is left to retry; the user must pick
            // the image again.
            if (url.isNullOrBlank()) {
                _toasts.tryEmit("图片上传失败，请重试")
                return@launch
            }
            // 图片消息也走长连接发送
            val me = Session.userInfo()
            // The bubble is created only after the upload, so its content is the uploaded URL and
            // retry can send that URL again.
            val local = ImUiMessage(
                key = "local-${localSeq++}",
                senderId = Session.getUserId(),
                isSelf = true,
                contentType = "image",
                content = url,
                timeMillis = System.currentTimeMillis(),
                avatar = me?.avatar.orEmpty(),
                displayName = me?.nickName.orEmpty(),
                sendState = ImSendState.SENDING,
            )
            _state.update { it.copy(messages = it.messages + local) }
            val ok = withContext(Dispatchers.IO) { ImClient.sendImage(url, s.targetUserId) }
            markSendResult(local.key, ok)
        }
    }

    /** 重试一条发送失败的消息。 */
    fun retry(message: ImUiMessage) {
        if (message.sendState != ImSendState.FAILED) return
        val to = _state.value.targetUserId
        if (to <= 0) return
        // While disconnected, the bubble stays FAILED and nothing is sent; only a reconnect is
        // requested.
        if (!ImClient.isConnected()) {
            // 通道没通：先尝试重连，提示用户稍后再试
            ImClient.reconnectIfNeeded()
            _toasts.tryEmit("正在重新连接，请稍后重试")
            return
        }
        // The same key is set back to SENDING, so markSendResult updates this bubble in place
        // instead of adding another.
        _state.update { s ->
            s.copy(messages = s.messages.map {
                if (it.key == message.key) it.copy(sendState = ImSendState.SENDING, error = "") else it
            })
        }
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                if (message.isImage) ImClient.sendImage(message.content, to)
                else ImClient.sendText(message.content, to)
            }
            markSendResult(message.key, ok)
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 内部逻辑
    // ═══════════════════════════════════════════════════════════════

    private fun markSendResult(key: String, success: Boolean) {
        // Matches by key. If no bubble has the key, the list is left unchanged, but a failure
        // still emits a toast.
        _state.update { s ->
            s.copy(messages = s.messages.map {
                if (it.key == key) {
                    it.copy(
                        sendState = if (success) ImSendState.SENT else ImSendState.FAILED,
                        error = when {
                            success -> ""
                            // The error text depends on the connection at the moment the result
                            // arrives, so a failure while offline says the network is not
                            // connected.
                            !ImClient.isConnected() -> "网络未连接，点击重试"
                            else -> "发送失败，点击重试"
                        },
                    )
                } else it
            })
        }
        if (!success) _toasts.tryEmit("消息发送失败")
    }

    private suspend fun resolveTargetAndLoad(presetId: Long, presetName: String, presetAvatar: String) {
        var targetId = presetId
        var name = presetName.ifBlank { "在线客服" }
        var avatar = presetAvatar
        var online: Boolean? = null
        // A lookup happens when no positive id was given or the id is 117L. For example, preset 0
        // with a lookup returning userId 5 gives target 5, while preset 117 keeps 117 but takes
        // the lookup's name, avatar and online status.
        val needResolveKefu = presetId <= 0 || presetId == 117L
        if (needResolveKefu) {
            // Any exception in the call or in unwrapIm becomes null, and the fallback below is
            // used.
            val kf = runCatching { unwrapIm(ImApi.service.customerServiceInfo()) }.getOrNull()
            if (kf != null && kf.userId > 0) {
                if (targetId <= 0) targetId = kf.userId
                name = kf.displayName
                // A blank avatar from the lookup keeps the preset avatar.
                avatar = kf.avatar.ifBlank { avatar }
                online = kf.isOnline
            } else if (targetId <= 0) {
                targetId = 117L
            }
        }
        if (targetId <= 0) {
            _state.update { it.copy(loading = false, error = "客服信息获取失败，请稍后重试") }
            return
        }
        // isKefu is worked out from the final id, whether it came from the preset, the lookup or
        // the fallback.
        val isKefu = targetId == 117L
        _state.update {
            it.copy(targetUserId = targetId, targetName = name, targetAvatar = avatar, online = online, isKefu = isKefu)
        }
        // 连长连接 + 加载历史
        ImClient.connect(Session.getUserId())
        // The initial load uses markLoaded, so it shows the spinner and reports its error; later
        // reloads do not.
        loadHistory(targetId, markLoaded = true)
    }

    /**
     * Set only when a history load succeeds; it decides whether Connected events and refresh
     * reload silently.
     */
    private var loadedOnce = false

    private suspend fun loadHistory(targetId: Long, markLoaded: Boolean) {
        // Silent loads neither show the spinner nor clear an existing error.
        if (markLoaded) _state.update { it.copy(loading = true, error = "") }
        // checkOk runs inside runCatching, so a server-side error response takes the same failure
        // path as an exception. On success, the server rows are sorted by time and the local
        // SENDING and FAILED bubbles are appended after them whatever their timestamps. Live ws-
        // bubbles and SENT local bubbles are dropped, because the server rows stand in for them.
        runCatching { ImApi.service.privateHistory(senderId = targetId).also { it.checkOk() } }.fold(
            onSuccess = { page ->
                val meId = Session.getUserId()
                val me = Session.userInfo()
                val meAvatar = me?.avatar.orEmpty()
                val meDisplayName = me?.nickName?.takeIf { it.isNotBlank() } ?: me?.phoneNumber.orEmpty()
                val peerName = _state.value.targetName
                val peerAvatar = _state.value.targetAvatar
                val mapped = page.rows.mapIndexed { i, dto ->
                    val isSelf = dto.senderId == meId
                    // The index suffix keeps keys distinct even if ids repeat, and onWsMessage
                    // looks for the "h-id-" prefix to skip duplicates. A peer's name falls back
                    // from nickName to senderName to the target name; your own falls back from
                    // nickName to your nickname, then your phone number.
                    ImUiMessage(
                        key = "h-${dto.id}-$i",
                        senderId = dto.senderId,
                        isSelf = isSelf,
                        contentType = if (dto.contentType == "image") "image" else "text",
                        content = dto.content,
                        timeMillis = parseImTimeToMillis(dto.sendTime).takeIf { it > 0 } ?: System.currentTimeMillis(),
                        avatar = dto.avatar?.takeIf { a -> a.isNotBlank() }
                            ?: if (isSelf) meAvatar else peerAvatar,
                        displayName = if (isSelf) (dto.nickName?.takeIf { n -> n.isNotBlank() } ?: meDisplayName)
                        else (dto.nickName?.takeIf { n -> n.isNotBlank() } ?: dto.senderName?.takeIf { n -> n.isNotBlank() }
                            ?: peerName),
                    )
                }.sortedBy { it.timeMillis }
                // 保留发送失败及发送中的本地消息
                val locals = _state.value.messages.filter { it.sendState == ImSendState.FAILED || it.sendState == ImSendState.SENDING }
                loadedOnce = true
                _state.update { it.copy(loading = false, messages = mapped + locals, error = "") }
            },
            onFailure = { e ->
                if (markLoaded) _state.update { it.copy(loading = false, error = e.message?.takeIf { m -> m.isNotBlank() } ?: "历史消息加载失败，请重试") }
            },
        )
    }

    /** 撤回或重新连上后重新加载历史，取消上一次未完成的加载。 */
    private fun scheduleHistoryReload() {
        val to = _state.value.targetUserId
        if (to <= 0) return
        // Only the latest reload may write to the state, so quick Revoked or Connected events do
        // not apply results in the wrong order.
        reloadJob?.cancel()
        reloadJob = viewModelScope.launch {
            loadHistory(to, markLoaded = false)
        }
    }

    /** 实时消息落地：只处理当前会话对方发来的消息。 */
    private fun onWsMessage(msg: ImMessage) {
        val s = _state.value
        val to = s.targetUserId
        if (to <= 0) return
        // Only the current peer's messages are added; echoes of your own sends and other chats are
        // ignored.
        val isForThisChat = msg.senderId == to
        if (!isForThisChat) return
        // An id of 42 gives "ws-42", which the check below also matches against a history key
        // "h-42-i". With no id, a send time of 1000 and localSeq 3 give "ws-1000-3", so id-less
        // messages are never treated as duplicates.
        val key = if (msg.id > 0) "ws-${msg.id}" else "ws-${msg.sendTimeMillis}-${localSeq++}"
        // 去重：已有同 key（同一条消息被重复下发）直接忽略
        if (s.messages.any { it.key == key || (msg.id > 0 && it.key.startsWith("h-${msg.id}-")) }) return
        val ui = ImUiMessage(
            key = key,
            senderId = msg.senderId,
            isSelf = false,
            contentType = if (msg.contentType == "image") "image" else "text",
            content = msg.content,
            timeMillis = msg.sendTimeMillis.takeIf { it > 0 } ?: System.currentTimeMillis(),
            avatar = msg.avatar?.takeIf { it.isNotBlank() } ?: s.targetAvatar,
            displayName = msg.displayName?.takeIf { it.isNotBlank() } ?: s.targetName,
        )
        // Appended at the end without sorting; the next history load puts it in time order.
        _state.update { it.copy(messages = it.messages + ui) }
    }
}
