/*
 * Backs a notice-list screen: it loads the first page of notices into items, deletes a single
 * notice, and marks all notices read or deletes them all. The UI observes four StateFlows. loading
 * covers only the list fetch, busy covers only the write requests, and error is written only by
 * load. Results of write operations go back through each call's onDone callback, not through
 * error. Nothing loads on construction, so the UI must call load itself. Each write operation
 * changes the local list only after the server returns code 200.
 */
package com.caldavia.sucha.ui.mine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ApiException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 消息中心：系统公告列表 + 删除 + 全部已读/清空
 *（readDelAllAppNotice，key type；1=删除全部 2=全部已读）。
 */
class MessageCenterViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The list is replaced in full on each load, filtered after a confirmed single delete, and
     * mapped or emptied after a read-all or delete-all.
     */
    private val _items = MutableStateFlow<List<AppNotice>>(emptyList())
    val items: StateFlow<List<AppNotice>> = _items.asStateFlow()

    /**
     * Starts true so the screen shows loading before the first load; every path through load sets
     * it back to false, including the logged-out path.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Kept separate from loading, so a write request does not hide the list behind a loading
     * state.
     */
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun load() {
        if (!Session.isLoggedIn) {
            _loading.value = false
            _error.value = "登录后可查看系统公告"
            return
        }
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            // Only page 1, with up to 50 notices, is requested, and nothing fetches later pages. A
            // non-200 code or a thrown error also clears the list, so old notices are never shown
            // next to an error.
            runCatching { Api.service.appNoticeList(pageNum = 1, pageSize = 50) }
                .onSuccess { env ->
                    if (env.code == 200) {
                        _items.value = parseNoticeList(env.data)
                    } else {
                        _items.value = emptyList()
                        _error.value = env.msg.ifBlank { "公告加载失败" }
                    }
                }
                .onFailure { e -> _items.value = emptyList(); _error.value = friendlyError(e) }
            _loading.value = false
        }
    }

    /**
     * 删除单条。请求体 key 依次尝试 noticeId → id（任一成功即采用）。
     */
    fun deleteNotice(noticeId: Long, onDone: (Boolean, String) -> Unit) {
        // Ids of zero or below are rejected here, without any request.
        if (noticeId <= 0L) {
            onDone(false, "该条公告无法删除")
            return
        }
        viewModelScope.launch {
            _busy.value = true
            var ok = false
            var msg = "删除失败"
            // The second key is tried only if the first did not return code 200. msg keeps the
            // last attempt's text, so if both attempts fail, the caller sees the message from the
            // "id" attempt.
            for (key in arrayOf("noticeId", "id")) {
                val r = runCatching { Api.service.delAppNotice(delBody(key, noticeId)) }
                r.onSuccess { env ->
                    if (env.code == 200) {
                        ok = true
                        msg = "删除成功"
                    } else {
                        msg = env.msg.ifBlank { "删除失败" }
                    }
                }.onFailure { msg = friendlyError(it) }
                if (ok) break
            }
            _busy.value = false
            // Local removal matches on id and happens only after the server confirms the delete.
            if (ok) _items.value = _items.value.filterNot { it.id == noticeId }
            onDone(ok, msg)
        }
    }

    /** 全部已读（服务端 type=2）。 */
    fun markAllRead(onDone: (Boolean, String) -> Unit) = readDelAll("2", onDone)

    /** 清空（服务端 type=1：删除全部）。 */
    fun deleteAll(onDone: (Boolean, String) -> Unit) = readDelAll("1", onDone)

    /** 清空（type=1 删除全部）。清空后本地列表直接置空；已读则本地条目标记已读。 */
    private fun readDelAll(type: String, onDone: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            _busy.value = true
            val r = runCatching {
                Api.service.readDelAllAppNotice(buildJsonObject {
                    put("type", type)
                    put("platForm", "android")
                })
            }
            // busy is cleared before onDone runs, so the callback already sees the idle state.
            _busy.value = false
            r.onSuccess { env ->
                if (env.code == 200) {
                    // Any type other than "2" is handled locally as delete-all.
                    when (type) {
                        "2" -> {
                            _items.value = _items.value.map { it.copy(unread = false) }
                            onDone(true, "已全部设为已读")
                        }
                        else -> {
                            _items.value = emptyList()
                            onDone(true, "删除成功")
                        }
                    }
                } else {
                    onDone(false, env.msg.ifBlank { "操作失败" })
                }
            }.onFailure { onDone(false, friendlyError(it)) }
        }
    }

    /** 构造删除请求体（key 为候选之一 + platForm）。 */
    private fun delBody(key: String, id: Long): JsonObject = buildJsonObject {
        put(key, id)
        put("platForm", "android")
    }

    /**
     * An ApiException with a blank message turns into a text built from its code; for example,
     * code 500 gives 请求失败(500). Any other throwable gives the generic network message.
     */
    private fun friendlyError(e: Throwable): String = when (e) {
        is ApiException -> (e.message ?: "").ifBlank { "请求失败(${e.code})" }
        else -> "网络异常，请稍后重试"
    }
}
