/*
 * Backs the VIP purchase screen with one state flow that each loader updates by copying. On
 * creation it starts the user, member, pay-type and plan-list requests in parallel. When the
 * fetched user's VIP status implies a different plan type, the list is reloaded. createAndPay
 * creates an order, then requests its payment parameters, and reports the outcome through
 * callbacks rather than state.
 */
package com.caldavia.sucha.ui.vip

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.CreateVipOrderBody
import com.caldavia.sucha.core.net.PayTypeData
import com.caldavia.sucha.core.net.PayVipOrderBody
import com.caldavia.sucha.core.net.PlatformBody
import com.caldavia.sucha.core.net.VipItem
import com.caldavia.sucha.core.net.VipListBody
import com.caldavia.sucha.core.net.VipListData
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

class VipViewModel(app: Application) : AndroidViewModel(app) {

    private val _state = MutableStateFlow(VipUiState())
    val state: StateFlow<VipUiState> = _state.asStateFlow()

    /**
     * Counter for list requests; a response is applied only if no newer request started since. For
     * example, after calls numbered 1 and 2, a late reply to 1 is dropped.
     */
    private var listSeq = 0

    init {
        loadUser()
        loadMembers()
        loadPayType()
        // Picks the type from the session so a list shows before user info arrives; loadUser later
        // corrects it if needed.
        loadVipList(if (Session.isVip()) 2 else 1)
    }

    fun loadUser() {
        // Without login nothing is fetched, and request failures are ignored.
        if (!Session.isLoggedIn) return
        viewModelScope.launch {
            runCatching { Api.service.getUserInfo().unwrap() }
                .onSuccess { user ->
                    if (user != null) {
                        _state.update { it.copy(user = user) }
                        // Any positive isVip selects type 2; if the list shows type 1, it is
                        // reloaded as 2.
                        val vipType = if (user.isVip > 0) 2 else 1
                        if (vipType != _state.value.vipType) loadVipList(vipType)
                    }
                }
        }
    }

    private fun loadMembers() {
        viewModelScope.launch {
            // A null payload becomes an empty list; on failure the previous members stay.
            runCatching { Api.service.vipMembers(PlatformBody()).unwrap() ?: emptyList() }
                .onSuccess { list -> _state.update { it.copy(members = list) } }
        }
    }

    private fun loadPayType() {
        viewModelScope.launch {
            runCatching { Api.service.payType(PlatformBody()).unwrap() }
                .onSuccess { pay ->
                    if (pay != null) _state.update { it.copy(payType = pay) }
                }
        }
    }

    fun loadVipList(vipType: Int) {
        // The number is taken before the coroutine runs, so it identifies this call.
        val seq = ++listSeq
        viewModelScope.launch {
            _state.update { it.copy(vipType = vipType, loadingList = true, errorMessage = null) }
            runCatching { Api.service.vipList(VipListBody(vipType)).unwrap() }
                .onSuccess { data ->
                    if (seq != listSeq) return@onSuccess
                    _state.update {
                        it.copy(
                            vipList = data?.list ?: emptyList(),
                            tip = data?.tip ?: "",
                            selectedId = data?.list?.firstOrNull()?.id ?: 0,
                            loadingList = false,
                        )
                    }
                }
                .onFailure { e ->
                    if (seq != listSeq) return@onFailure
                    // Keeps the old plan list and only sets the error text, with a fallback when
                    // the exception has no message.
                    _state.update { it.copy(loadingList = false, errorMessage = e.message ?: "会员信息加载失败") }
                }
        }
    }

    fun selectVipType(vipType: Int) {
        if (vipType == _state.value.vipType) return
        loadVipList(vipType)
    }

    fun selectItem(item: VipItem) {
        _state.update { it.copy(selectedId = item.id) }
    }

    fun clearError() {
        _state.update { it.copy(errorMessage = null) }
    }

    /** 创建订单并支付，成功后通过 onOrderInfo 回调支付参数。 */
    fun createAndPay(
        payType: Int,
        onOrderInfo: (JsonElement) -> Unit,
        onMessage: (String) -> Unit,
    ) {
        val st = _state.value
        // With no selected plan, the caller gets a prompt and no order is made.
        val item = st.selected ?: run {
            onMessage("请选择会员套餐")
            return
        }
        if (st.busy) return
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            runCatching {
                // Uses the plan type from the snapshot taken at call time, not from later state.
                val order = Api.service.createVipOrder(CreateVipOrderBody(item.vipTime, st.vipType)).unwrap()
                val orderSn = order?.orderSn.orEmpty()
                if (orderSn.isEmpty()) {
                    // The thrown exception is caught by runCatching, so its message reaches
                    // onMessage.
                    error("下单失败：未返回订单号")
                }
                // Not unwrapped; the code is checked against 200 here, and a blank msg is replaced
                // by a default.
                val resp = Api.service.payVipOrder(PayVipOrderBody(orderSn, payType))
                if (resp.code != 200) {
                    error(resp.msg.ifBlank { "支付下单失败" })
                }
                resp.data
            }.onSuccess { orderInfo ->
                _state.update { it.copy(busy = false) }
                if (orderInfo == null) onMessage("支付参数为空，请联系客服")
                else onOrderInfo(orderInfo)
            }.onFailure { e ->
                _state.update { it.copy(busy = false) }
                onMessage(e.message ?: "支付失败")
            }
        }
    }

    /**
     * The refreshed user can switch the plan list to type 2.
     */
    fun onPaySuccess() {
        // 刷新用户信息。
        loadUser()
    }
}
