/*
 * Loads the customer-service contact record and exposes it through three read-only state flows for
 * the UI: info, loading and error. load() first checks Session and, when logged out, sets an error
 * without calling the network. Otherwise it launches in viewModelScope, calls Mall2Api
 * customerService() and unwrap2(), then either publishes the record or sets an error message.
 * Every path ends with loading set to false.
 */
package com.caldavia.sucha.ui.kefu2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Mall2Api
import com.caldavia.sucha.core.net.Mall2CustomerService
import com.caldavia.sucha.core.net.unwrap2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class Kefu2ViewModel(app: Application) : AndroidViewModel(app) {

    private val _info = MutableStateFlow<Mall2CustomerService?>(null)
    val info: StateFlow<Mall2CustomerService?> = _info.asStateFlow()

    /**
     * Starts as true, so the UI shows a loading state until load() first runs.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow("")
    val error: StateFlow<String> = _error.asStateFlow()

    fun load() {
        // When logged out, no request is made, and loading is cleared so the message shows instead
        // of a spinner.
        if (!Session.isLoggedIn) {
            _loading.value = false
            _error.value = "登录后可查看专属客服信息"
            return
        }

        viewModelScope.launch {
            _loading.value = true
            // Only the error is reset here; a record published by an earlier load stays in info.
            _error.value = ""
            runCatching {
                Mall2Api.service.customerService().unwrap2()
            }.onSuccess { service ->
                if (service == null || (service.displayName.isBlank() && service.phonenumber.isBlank())) {
                    // Null, or a record whose displayName and phonenumber are both blank, counts
                    // as empty, and info is left unchanged.
                    _error.value = "暂无客服信息"
                } else {
                    _info.value = service
                }
                _loading.value = false
            }.onFailure { error ->
                _error.value = error.message ?: "客服信息获取失败"
                _loading.value = false
            }
        }
    }
}
