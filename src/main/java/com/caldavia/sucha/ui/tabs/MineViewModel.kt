/*
 * Exposes the signed-in user's info as a state flow. It starts from the JSON copy cached in
 * Session, and then init calls refresh. When the user is logged in, refresh fetches fresh info and
 * writes it both to the flow and back to the cache.
 */
package com.caldavia.sucha.ui.tabs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.UserInfo
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MineViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Seeded from the cache before init runs, so collectors see the cached data, or null, before
     * any fetch finishes.
     */
    private val _user = MutableStateFlow(loadCached())
    val user: StateFlow<UserInfo?> = _user.asStateFlow()

    init { refresh() }

    /** 拉取最新用户信息，成功后同步缓存到 Session。 */
    fun refresh() {
        if (!Session.isLoggedIn) return
        viewModelScope.launch {
            // runCatching drops failures, and null results are ignored, so in both cases the flow
            // and the cache keep their previous values.
            runCatching { Api.service.getUserInfo().unwrap() }
                .onSuccess { info ->
                    if (info != null) {
                        _user.value = info
                        Session.userInfoJson = Api.rawJson.encodeToString(UserInfo.serializer(), info)
                    }
                }
        }
    }

    companion object {
        /** 读取 Session 中缓存的用户信息，为空或解析失败时返回 null。 */
        fun loadCached(): UserInfo? = runCatching {
            // A blank cache returns null without parsing, and malformed JSON is caught by
            // runCatching, which also gives null.
            if (Session.userInfoJson.isBlank()) null
            else Api.rawJson.decodeFromString(UserInfo.serializer(), Session.userInfoJson)
        }.getOrNull()
    }
}
