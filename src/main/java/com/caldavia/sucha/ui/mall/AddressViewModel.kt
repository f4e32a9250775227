/*
 * Keeps the user's address list in a StateFlow with a loading flag, and sends add, update and
 * delete requests that report their outcome through a callback. After a successful save or delete,
 * the list is loaded again. Delete also clears MallDraft's chosen address when that address is the
 * one removed. Without a login, load only ends loading, and the list keeps whatever it last held.
 */
package com.caldavia.sucha.ui.mall

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.UserAddressItem
import com.caldavia.sucha.core.net.UserAddressDeleteBody
import com.caldavia.sucha.core.net.UserAddressSaveBody
import com.caldavia.sucha.core.net.unwrap

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Loads and saves the user's addresses. */
class AddressViewModel(app: Application) : AndroidViewModel(app) {
    private val _list = MutableStateFlow<List<UserAddressItem>>(emptyList())
    val list: StateFlow<List<UserAddressItem>> = _list.asStateFlow()
    /**
     * Starts true so the screen shows loading until the first load finishes.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    fun load() {
        if (!Session.isLoggedIn) {
            _loading.value = false
            return
        }
        viewModelScope.launch {
            _loading.value = true
            // Both a failed request and a failed unwrap end loading but keep the previous list; a
            // null payload becomes an empty list.
            runCatching { Api.service.userAddressList() }.onSuccess {
                runCatching { it.unwrap() ?: emptyList<UserAddressItem>() }.onSuccess { data ->
                    _list.value = data
                    _loading.value = false
                }.onFailure { _loading.value = false }
            }.onFailure { _loading.value = false }
        }
    }

    /**
     * A null id adds a new address, and any other id updates that one; isDefault is sent as 1 or
     * 0.
     */
    fun save(id: Long?, name: String, tel: String, region: String, detail: String, isDefault: Boolean, onDone: (String) -> Unit) {
        viewModelScope.launch {
            val body = UserAddressSaveBody(name, tel, region, detail, if (isDefault) 1 else 0, id)
            runCatching { (if (id == null) Api.service.userAddressAdd(body) else Api.service.userAddressUpdate(body)).unwrap() }
                .onSuccess {
                    // onDone always gets text, on success as well as failure, unlike del, which
                    // passes null on success.
                    onDone("保存成功")
                    load()
                }
                .onFailure { onDone(it.message ?: "保存失败") }
        }
    }

    /** Deletes the address with [id]; [onDone] gets null on success, else the reason. */
    fun del(id: Long, onDone: (String?) -> Unit) {
        viewModelScope.launch {
            runCatching { Api.service.userAddressDelete(UserAddressDeleteBody(id)).unwrap() }
                .onSuccess {
                    // A deleted address can no longer be the one chosen for an order.
                    if (MallDraft.addressFlow.value?.id == id) MallDraft.addressFlow.value = null
                    // Null tells the caller the delete succeeded; the list is then reloaded from
                    // the server.
                    onDone(null)
                    load()
                }
                .onFailure { onDone(it.message ?: "删除失败") }
        }
    }
}
