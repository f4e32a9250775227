/*
 * Loads one order's detail for a screen and runs order actions on it, exposing progress through
 * four state flows. load first checks the session, then resolves a missing id from the order list
 * by order number before fetching the detail; every outcome sets loading to false. action sends
 * the order number to one of four endpoints and reports a message and success flag to a callback,
 * holding busy while the request runs. pay needs a detail already loaded by load.
 */
package com.caldavia.sucha.ui.mall2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Mall2Api
import com.caldavia.sucha.core.net.Mall2OrderDetail
import com.caldavia.sucha.core.net.Mall2OrderRow
import com.caldavia.sucha.core.net.Mall2OrderSnBody
import com.caldavia.sucha.core.net.unwrap2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class Mall2OrderDetailViewModel(app: Application) : AndroidViewModel(app) {

    private val _detail = MutableStateFlow<Mall2OrderDetail?>(null)
    val detail: StateFlow<Mall2OrderDetail?> = _detail.asStateFlow()

    /**
     * Starts true so the screen shows progress before load runs; every exit from load sets it
     * false.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow("")
    val error: StateFlow<String> = _error.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    fun load(orderId: Long, orderSn: String) {
        if (!Session.isLoggedIn) {
            _loading.value = false
            _error.value = "请先登录后查看订单详情"
            return
        }
        viewModelScope.launch {
            _loading.value = true
            _error.value = ""
            runCatching {
                // Without an id, resolve it from the order list by order number
                val id = if (orderId > 0) orderId else {
                    // An id of zero or less with a blank order number fails here, and runCatching
                    // turns the failure into the error text.
                    require(!orderSn.isBlank()) { "订单信息缺失" }
                    val list = Mall2Api.service.orderList(type = 8, orderSn = orderSn).unwrap2()
                    // Prefers the row whose order number matches exactly, falls back to the first
                    // row, and fails when the list is null or empty.
                    list?.firstOrNull { it.orderSn == orderSn }?.id
                        ?: list?.firstOrNull()?.id
                        ?: error("未找到该订单")
                }
                Mall2Api.service.orderDetail(id = id).unwrap2()
                    ?: error("订单详情为空")
            }.onSuccess {
                _detail.value = it
                _loading.value = false
            }.onFailure {
                _error.value = it.message ?: "订单详情加载失败"
                _loading.value = false
            }
        }
    }

    /** kind: cancel | delete | refund | confirm */
    fun action(kind: String, orderSn: String, onDone: (String, Boolean) -> Unit) {
        if (orderSn.isBlank()) {
            onDone("订单号缺失", false); return
        }
        viewModelScope.launch {
            _busy.value = true
            val resp = runCatching {
                val body = Mall2OrderSnBody(orderSn)
                when (kind) {
                    "cancel" -> Mall2Api.service.orderCancel(body)
                    "delete" -> Mall2Api.service.orderDelete(body)
                    "refund" -> Mall2Api.service.orderRefund(body)
                    "confirm" -> Mall2Api.service.orderConfirm(body)
                    else -> throw IllegalArgumentException("未知操作")
                }
            }
            // A request that throws, including an unknown kind, reports its message as a failure,
            // while an envelope that unwrap2 rejects reports its own message; on success env.text
            // is shown, or a default when blank.
            resp.onSuccess { env ->
                runCatching { env.unwrap2() }
                    .onSuccess { onDone(env.text.ifBlank { "操作成功" }, true) }
                    .onFailure { onDone(it.message ?: "操作失败", false) }
            }.onFailure { onDone(it.message ?: "网络异常，请稍后重试", false) }
            // Cleared only after onDone returns, so busy stays true while the callback runs.
            _busy.value = false
        }
    }

    /** 「立即支付」: pays the loaded order through [payMall2Order] (Alipay), which reloads it after. */
    suspend fun pay(context: android.content.Context, orderSn: String) {
        // Returns without paying when no detail has loaded yet.
        val d = _detail.value ?: return
        payMall2Order(d, context, this, d.id, orderSn, androidx.compose.runtime.mutableStateOf(true))
    }
}
