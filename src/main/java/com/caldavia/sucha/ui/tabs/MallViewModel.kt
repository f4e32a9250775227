/*
 * Keeps the mall tab's paged goods list in a StateFlow. Creating the model loads page 1, search
 * and refresh restart from page 1, and loadMore appends the next page of 10. Each load raises gen,
 * so a reply from an older request is dropped.
 */
package com.caldavia.sucha.ui.tabs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.net.Api
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MallViewModel(app: Application) : AndroidViewModel(app) {
    private val _state = MutableStateFlow(MallUiState())
    val state: StateFlow<MallUiState> = _state.asStateFlow()
    private var gen = 0
    init { refresh() }
    fun onKeyword(text: String) { _state.value = _state.value.copy(keyword = text) }
    fun search() { refresh() }
    fun refresh() { load(reset = true) }
    /**
     * This guard stops a second append while one is running, but refresh does not check it and can
     * start while a load is in flight.
     */
    fun loadMore() { if (!_state.value.loading && !_state.value.noMore) load(reset = false) }
    private fun load(reset: Boolean) {
        val s = _state.value
        // If a refresh starts while loadMore waits, the older reply sees g != gen and is ignored.
        val g = ++gen
        _state.value = s.copy(loading = true)
        viewModelScope.launch {
            val page = if (reset) 1 else s.page + 1
            // A keyword that is blank after trimming is sent as null.
            val kw = s.keyword.trim().ifBlank { null }
            runCatching { Api.service.goodsList(kw, page, 10) }
                .onSuccess { data ->
                    if (g != gen) return@onSuccess
                    val list = if (reset) data.rows else s.items + data.rows
                    _state.value = _state.value.copy(
                        items = list, page = page, total = data.total, loading = false,
                        noMore = list.size >= data.total || data.rows.isEmpty(),
                    )
                }
                .onFailure { if (g == gen) _state.value = _state.value.copy(loading = false, noMore = true) }
        }
    }
}
