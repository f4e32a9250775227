/*
 * Fetches the signed-in user's collect or browse list from Api.service and exposes it as a
 * StateFlow, with a separate loading flag. A logged-out session only clears the loading flag and
 * leaves the list as it was.
 */
package com.caldavia.sucha.ui.mall

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.MallListItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** 我的收藏/浏览列表（未登录 → 空列表）。 */
class GoodsListViewModel(app: Application) : AndroidViewModel(app) {
    private val _items = MutableStateFlow<List<MallListItem>>(emptyList())
    val items: StateFlow<List<MallListItem>> = _items.asStateFlow()

    /**
     * Starts as true so a screen shows its loading state before the first load call finishes.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    fun load(kind: String) {
        if (!Session.isLoggedIn) { _loading.value = false; return }
        viewModelScope.launch {
            _loading.value = true
            runCatching {
                // Only the exact string "collect" picks the collect list. Any other kind, such as
                // "browse", falls through to the browse list.
                if (kind == "collect") Api.service.collectList()
                else Api.service.browseList()
            }.onSuccess { page ->
                _items.value = page.rows
                _loading.value = false
            }.onFailure {
                // A failed request keeps the previous rows and exposes no error, so the screen
                // simply stops loading.
                _loading.value = false
            }
        }
    }
}
