/*
 * Holds the mall order list for one status filter and a loading flag, both exposed read-only as
 * StateFlows. load records the filter and replaces any running fetch, so only the newest request
 * writes results. action sends a cancel, confirm or refund request for one order, reports a
 * message through the callback, and on success reloads with the current filter.
 */
package com.caldavia.sucha.ui.mall

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.MallOrderItem
import com.caldavia.sucha.core.net.MallOrderSnBody
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** 商城订单列表数据层：按状态拉取 + 取消/确认/退款动作。 */
class OrderListViewModel(app: Application) : AndroidViewModel(app) {
    private val _orders = MutableStateFlow<List<MallOrderItem>>(emptyList())
    val orders: StateFlow<List<MallOrderItem>> = _orders.asStateFlow()
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    /**
     * The fetch in flight; each load cancels it so a slower, older response cannot overwrite newer
     * results.
     */
    private var loadJob: Job? = null

    /** 最近一次 load 的 status，刷新时沿用同一筛选。 */
    var currentStatus: Int = 8
        private set

    fun load(status: Int = currentStatus) {
        currentStatus = status
        // When logged out, the list is left untouched and only the loading flag is cleared.
        if (!Session.isLoggedIn) { _loading.value = false; return }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _loading.value = true
            runCatching {
                // A thrown unwrap becomes a failure here, so the previous orders stay shown.
                Api.service.mallOrderList(status).unwrap()
            }.onSuccess {
                // A null payload is shown as an empty list.
                if (isActive) _orders.value = it ?: emptyList()
            }
            // This runs after success or failure, because runCatching absorbs the exception,
            // unless a newer load has replaced this one.
            if (isActive) _loading.value = false
        }
    }

    /** 取消(cancel) / 确认收货(confirm) / 其余为申请退款。 */
    fun action(order: MallOrderItem, kind: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            runCatching {
                // Any kind other than "cancel" or "confirm" sends a refund request.
                when (kind) {
                    "cancel" -> Api.service.mallOrderCancel(MallOrderSnBody(order.orderSn))
                    "confirm" -> Api.service.mallOrderConfirm(MallOrderSnBody(order.orderSn))
                    else -> Api.service.mallOrderRefund(MallOrderSnBody(order.orderSn))
                }
            }.onSuccess {
                // The request can return and still fail in unwrap; that error message goes to
                // onDone and no reload happens.
                runCatching { it.unwrap() }.onSuccess { _ ->
                    onDone(it.msg.ifBlank { "操作成功" })
                    load() // 按当前筛选重新拉取
                }.onFailure { e -> onDone(e.message ?: "操作失败") }
            }.onFailure { onDone(it.message ?: "操作失败") }
        }
    }
}
