/*
 * Keeps the signed-in user's invoice list in a StateFlow and submits new invoice requests, both as
 * coroutines in the view model's scope. load replaces the list only when the request and unwrap
 * both succeed. add reports every outcome through its callback and, on success, calls load so the
 * list shows the new entry.
 */
package com.caldavia.sucha.ui.mall

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.InvoiceAddBody
import com.caldavia.sucha.core.net.InvoiceItem
import com.caldavia.sucha.core.net.unwrap

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 发票 viewmodel：加载发票列表 + 提交发票申请。
 */
class InvoiceViewModel(app: Application) : AndroidViewModel(app) {

    private val _list = MutableStateFlow<List<InvoiceItem>>(emptyList())
    val list: StateFlow<List<InvoiceItem>> = _list.asStateFlow()
    private var loadJob: Job? = null

    /** 加载我的发票列表（需登录）。 */
    fun load() {
        // Without a login nothing is fetched and the current list is kept.
        if (!Session.isLoggedIn) return
        // A load still in flight is cancelled, so its older answer cannot replace a newer one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Network errors and unwrap failures are both dropped silently here, leaving the
            // previous list; a null payload clears it to empty.
            runCatching { Api.service.invoiceList() }
                .onSuccess { env ->
                    runCatching { env.unwrap() }.onSuccess { _list.value = it ?: emptyList() }
                }
        }
    }

    /**
     * 提交发票申请。
     * @param onDone 回调 (提示文案, 是否成功)；成功后内部会自动刷新列表。
     */
    fun add(
        orderSn: String,
        invoiceTitle: String,
        taxNumber: String,
        email: String,
        onDone: (String, Boolean) -> Unit
    ) {
        viewModelScope.launch {
            // A failed request and a failed unwrap both call onDone with the exception message, or
            // the fixed failure text when it has none.
            runCatching {
                Api.service.invoiceAdd(
                    InvoiceAddBody(
                        orderSn = orderSn,
                        invoiceTitle = invoiceTitle,
                        taxNumber = taxNumber,
                        email = email
                    )
                )
            }.onSuccess { env ->
                runCatching { env.unwrap() }
                    .onSuccess {
                        onDone("提交成功", true)
                        // onDone runs before this refresh starts, and the refresh does nothing if
                        // the session is no longer logged in.
                        load()
                    }
                    .onFailure { onDone(it.message ?: "提交失败", false) }
            }.onFailure { onDone(it.message ?: "提交失败", false) }
        }
    }
}
