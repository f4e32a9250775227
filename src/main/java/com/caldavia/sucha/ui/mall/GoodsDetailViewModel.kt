/*
 * Holds the goods detail screen's state in one StateFlow and runs its network calls. load checks
 * the login, fetches the detail, selects the first value of every attribute that has values, and
 * then asks for the matching SKU. selectSpec changes one choice and asks again, and a SKU reply is
 * kept only if the selection has not changed since the request. The quantity, collect and cart
 * actions read the same state, and one-shot results go back through the caller's onMessage
 * callback rather than into the state.
 */
package com.caldavia.sucha.ui.mall

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.core.net.CartAddBody
import com.caldavia.sucha.core.net.CollectBody
import com.caldavia.sucha.core.net.GoodsDetail
import com.caldavia.sucha.core.net.GoodsDetailBody
import com.caldavia.sucha.core.net.SkuInfoBody
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GoodsDetailViewModel(app: Application) : AndroidViewModel(app) {
    private val _state = MutableStateFlow(GoodsDetailUiState())
    val state: StateFlow<GoodsDetailUiState> = _state.asStateFlow()

    fun load(goodsId: Long) {
        // Ids of zero or below are ignored without touching the state.
        if (goodsId <= 0) return
        _state.value = _state.value.copy(loading = true, errorMessage = null)
        viewModelScope.launch {
            if (!Session.isLoggedIn) {
                _state.value = _state.value.copy(loading = false, needLogin = true)
                return@launch
            }
            // A failure of the call itself only sets an error message. A failure raised by unwrap
            // is checked for code 401, which sets needLogin and leaves errorMessage null instead.
            runCatching { Api.service.goodsDetail(GoodsDetailBody(goodsId)) }
                .onSuccess { envelope ->
                    runCatching { envelope.unwrap() }
                        .onSuccess { detail ->
                            if (detail == null) {
                                _state.value = _state.value.copy(loading = false, errorMessage = "商品不存在")
                                return@onSuccess
                            }
                            // 默认每个规格选第一个值
                            val defaults = detail.attrList.mapIndexedNotNull { index, attr ->
                                if (attr.values.isNotEmpty()) index to 0 else null
                            }.toMap()
                            // Example: with three attributes where the second has no values, the
                            // defaults are {0=0, 2=0}, and the second attribute stays unselected.
                            _state.value = _state.value.copy(
                                loading = false,
                                detail = detail,
                                selectedSpecs = defaults,
                            )
                            // This must come after the state update above, because loadSku reads
                            // selectedSpecs from the state. Goods without attributes never fetch a
                            // SKU.
                            if (detail.attrList.isNotEmpty()) loadSku(detail)
                        }.onFailure { e ->
                            _state.value = _state.value.copy(
                                loading = false,
                                needLogin = (e as? ApiException)?.code == 401,
                                errorMessage = if (e is ApiException && e.code == 401) null else (e.message ?: "加载失败"),
                            )
                        }
                }.onFailure { e ->
                    _state.value = _state.value.copy(loading = false, errorMessage = e.message ?: "加载失败")
                }
        }
    }

    private fun loadSku(detail: GoodsDetail) {
        val indices = _state.value.selectedSpecs
        // Each attribute/value index pair becomes a value id: valueId when it is positive,
        // otherwise id. Pairs outside the lists are skipped, and ids of zero or below are dropped.
        val selectedIds = indices.mapNotNull { (attrIndex, valueIndex) ->
            val value = detail.attrList.getOrNull(attrIndex)?.values?.getOrNull(valueIndex)
            value?.valueId?.takeIf { it > 0 } ?: value?.id
        }.filter { it > 0 }
        viewModelScope.launch {
            runCatching { Api.service.skuInfo(SkuInfoBody(detail.id, selectedIds)).unwrap() }
                // A reply for a selection that has since changed is dropped, so the last choice wins.
                .onSuccess { sku -> if (sku != null && _state.value.selectedSpecs == indices) _state.value = _state.value.copy(sku = sku) }
        }
    }

    fun selectSpec(attrIndex: Int, valueIndex: Int, detail: GoodsDetail) {
        val next = _state.value.selectedSpecs.toMutableMap()
        next[attrIndex] = valueIndex
        // Clearing sku makes addToCart refuse goods that have attributes until the reply for the
        // new selection arrives.
        _state.value = _state.value.copy(selectedSpecs = next, sku = null)
        loadSku(detail)
    }

    fun changeQuantity(delta: Int, max: Int) {
        // Quantity stays within 1..max, and a max below 1 counts as 1. For example, quantity 5,
        // delta +3 and max 6 give 6.
        val next = (_state.value.quantity + delta).coerceIn(1, max.coerceAtLeast(1))
        _state.value = _state.value.copy(quantity = next)
    }

    fun toggleCollect(onMessage: (String) -> Unit) {
        val detail = _state.value.detail ?: return
        viewModelScope.launch {
            // 1 收藏，2 取消收藏
            runCatching {
                Api.service.collect(CollectBody(detail.id, if (_state.value.collected) 2 else 1)).unwrap()
            }.onSuccess {
                // The flag flips from its value when the reply arrives, and the message is picked
                // from the flipped value.
                _state.value = _state.value.copy(collected = !_state.value.collected)
                onMessage(if (_state.value.collected) "收藏成功" else "已取消收藏")
            }.onFailure { onMessage(it.message ?: "操作失败") }
        }
    }

    fun addToCart(onMessage: (String) -> Unit) {
        val detail = _state.value.detail ?: return
        val sku = _state.value.sku
        // Goods with no attributes skip this check and are sent with skuId 0.
        if (detail.attrList.isNotEmpty() && (sku == null || sku.skuId <= 0)) {
            onMessage("请选择商品规格")
            return
        }
        // The user id is read before launching, while quantity is read later, when the request
        // body is built.
        val userId = Session.getUserId()
        viewModelScope.launch {
            runCatching {
                Api.service.cartAdd(CartAddBody(_state.value.quantity, detail.id, sku?.skuId ?: 0, userId)).unwrap()
            }.onSuccess { onMessage("已加入购物车") }
                .onFailure { onMessage(it.message ?: "加入失败") }
        }
    }
}
