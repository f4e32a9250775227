/*
 * Keeps the user's fence list and a loading flag as state flows for the UI, filled from the server
 * by load(). create and delete each make one server call, pass a message to the caller's callback,
 * and on success call load() again so the list matches the server.
 */
package com.caldavia.sucha.ui.fence

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.FenceCreateBody
import com.caldavia.sucha.core.net.FenceItem
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FenceViewModel(app: Application) : AndroidViewModel(app) {

    private val _list = MutableStateFlow<List<FenceItem>>(emptyList())
    val list: StateFlow<List<FenceItem>> = _list.asStateFlow()

    /**
     * Starts true so the screen shows loading until the first load() finishes.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    fun load() {
        // Without a session no request is made, but the flag is still cleared because it starts
        // true.
        if (!Session.isLoggedIn) { _loading.value = false; return }
        viewModelScope.launch {
            _loading.value = true
            // A failed fetch is ignored and the previous list stays; a null result becomes an
            // empty list.
            runCatching { Api.service.myFences().unwrap() }
                .onSuccess { _list.value = it ?: emptyList() }
            _loading.value = false
        }
    }

    fun create(name: String, latitude: Double, longitude: Double, radius: Int, onDone: (String) -> Unit) {
        viewModelScope.launch {
            // The fence centre is sent as a "latitude,longitude" string.
            runCatching { Api.service.createFence(FenceCreateBody(name, "$latitude,$longitude", radius)).unwrap() }
                .onSuccess { onDone("围栏创建成功"); load() }
                .onFailure { onDone(it.message ?: "创建失败") }
        }
    }

    fun delete(fenceId: Long, onDone: (String) -> Unit) {
        viewModelScope.launch {
            // If the exception has no message, the callback gets a fixed fallback text instead.
            runCatching { Api.service.deleteFence(fenceId).unwrap() }
                .onSuccess { onDone("已删除"); load() }
                .onFailure { onDone(it.message ?: "删除失败") }
        }
    }
}
