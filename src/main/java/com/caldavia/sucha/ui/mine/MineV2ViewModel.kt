package com.caldavia.sucha.ui.mine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.UserInfo
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

/** Holds the current user, cached in [Session] and refreshed from the API. */
class MineV2ViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Seeded from the cache while the property initialises, before init runs, so the screen shows
     * the last known profile before any network call.
     */
    private val _user = MutableStateFlow(loadCached())
    val user: StateFlow<UserInfo?> = _user.asStateFlow()

    private var refreshJob: Job? = null

    init {
        refresh()
    }

    fun refresh() {
        // When logged out, no request is made and the cached value stays as it is.
        if (!Session.isLoggedIn) return
        // A newer refresh cancels the one before, so an older, slower answer can't overwrite it.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            runCatching { Api.service.getUserInfo().unwrap() }
                .onSuccess { fresh ->
                    if (fresh != null) {
                        _user.value = fresh
                        // Written back so the next loadCached starts from this fresh profile.
                        Session.userInfoJson = Api.rawJson.encodeToString(fresh)
                    }
                }
            // On failure the cached profile stays.
        }
    }

    companion object {
        /**
         * A blank cache gives null, and so does malformed or mismatched JSON, which is swallowed
         * instead of thrown.
         */
        fun loadCached(): UserInfo? = runCatching {
            if (Session.userInfoJson.isBlank()) null
            else Api.rawJson.decodeFromString<UserInfo>(Session.userInfoJson)
        }.getOrNull()
    }
}
