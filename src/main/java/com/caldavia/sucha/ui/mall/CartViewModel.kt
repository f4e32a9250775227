/*
 * Keeps the user's cart and a local set of selected item ids, and shares the list and a loading
 * flag with the screen as flows. load fetches the cart and clears the selection. Quantity changes
 * update one item locally only after the server accepts them. Deleting sends the selected ids,
 * then reloads. Failures reach the caller through its onMessage callback.
 */
package com.caldavia.sucha.ui.mall

import android.app.Application
import androidx.compose.runtime.mutableStateSetOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.CartDeleteBody
import com.caldavia.sucha.core.net.CartItem
import com.caldavia.sucha.core.net.CartUpdateBody
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CartViewModel(app: Application) : AndroidViewModel(app) {

    private val _items = MutableStateFlow<List<CartItem>>(emptyList())
    val items: StateFlow<List<CartItem>> = _items.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /** Selected cart item ids; snapshot state, so the screen recomposes when the selection changes. */
    private val selected = mutableStateSetOf<Long>()

    fun load() {
        // A logged-out user gets an empty cart with no network call, but loading must still be
        // switched off.
        if (!Session.isLoggedIn) { _loading.value = false; return }
        viewModelScope.launch {
            _loading.value = true
            // Every successful reload clears the selection, since old ids may not exist in the new
            // list.
            runCatching { Api.service.cartList().unwrap() }
                .onSuccess { list -> _items.value = list ?: emptyList(); selected.clear(); _loading.value = false }
                .onFailure { _loading.value = false }
        }
    }

    fun isSelected(item: CartItem) = item.effectiveId in selected

    fun toggleSelect(item: CartItem) {
        val id = item.effectiveId
        if (id in selected) selected.remove(id) else selected.add(id)
        _items.value = _items.value.toList()
    }

    /**
     * Only counts are compared. With 3 items and 3 selected ids, everything is selected.
     */
    val allSelected: Boolean get() = _items.value.isNotEmpty() && selected.size == _items.value.size

    fun toggleSelectAll() {
        if (allSelected) selected.clear() else selected.addAll(_items.value.map { it.effectiveId })
        _items.value = _items.value.toList()
    }

    fun selectedCount(): Int = selected.size

    fun totalPrice(): String {
        // A price that can't be parsed counts as 0. For example, "12.50" ×2 plus "3" ×1 gives
        // "28.00".
        val sum = _items.value.filter { it.effectiveId in selected }
            .sumOf { (it.price.toDoubleOrNull() ?: 0.0) * it.count }
        return "%.2f".format(sum)
    }

    /** Change quantity by [delta]. */
    fun changeQuantity(item: CartItem, delta: Int, onMessage: (String) -> Unit) {
        // Quantity never drops below 1. With count 1 and delta -1, qty stays 1, so no request is
        // sent.
        val qty = (item.count + delta).coerceAtLeast(1)
        if (qty == item.count) return
        viewModelScope.launch {
            runCatching { Api.service.cartUpdate(CartUpdateBody(item.effectiveId, qty)).unwrap() }
                .onSuccess {
                    _items.value = _items.value.map {
                        if (it.effectiveId == item.effectiveId) it.copy(count = qty) else it
                    }
                }
                .onFailure { onMessage(it.message ?: "更新失败") }
        }
    }

    fun deleteSelected(onMessage: (String) -> Unit) {
        // The ids are copied before launching, so later selection changes don't alter the request.
        val ids = selected.toList()
        if (ids.isEmpty()) return
        viewModelScope.launch {
            runCatching { Api.service.cartDelete(CartDeleteBody(ids)).unwrap() }
                .onSuccess { selected.clear(); onMessage("已删除"); load() }
                .onFailure { onMessage(it.message ?: "删除失败") }
        }
    }
}
