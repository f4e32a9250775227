/*
 * Loads shipment tracking for one order and exposes it through three state flows: the parsed
 * result, a loading flag and an error message. load checks the session and the order number, then
 * calls the logistics service in viewModelScope. A non-200 code gives a result holding only the
 * order number and a notice, while code 200 hands the data to parseLogistics. Parsing accepts
 * several response shapes by trying lists of alternative keys.
 */
package com.caldavia.sucha.ui.mall2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Mall2Api
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

class Mall2LogisticsViewModel(app: Application) : AndroidViewModel(app) {

    private val _ui = MutableStateFlow<Mall2LogisticsUi?>(null)
    val ui: StateFlow<Mall2LogisticsUi?> = _ui.asStateFlow()
    /**
     * Starts true so the screen shows loading before load runs, and every exit path of load sets
     * it back to false.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    /**
     * An empty string means no error, and load clears it before each request.
     */
    private val _error = MutableStateFlow("")
    val error: StateFlow<String> = _error.asStateFlow()

    fun load(orderSn: String) {
        // These early returns set only the error, so any earlier result in _ui stays visible.
        if (!Session.isLoggedIn) {
            _loading.value = false
            _error.value = "请先登录后查看物流信息"
            return
        }
        if (orderSn.isBlank()) {
            _loading.value = false
            _error.value = "订单号缺失"
            return
        }
        viewModelScope.launch {
            _loading.value = true
            _error.value = ""
            runCatching {
                val body = Mall2Api.service.logistics(orderSn)
                // A non-200 code is not a failure. It becomes a normal result whose notice falls
                // back to a default text when the response text is blank.
                if (body.code != 200) {
                    Mall2LogisticsUi(expressNo = orderSn, notice = body.text.ifBlank { "暂无物流信息" })
                } else {
                    parseLogistics(body.data, orderSn)
                }
            }.onSuccess {
                _ui.value = it
                _loading.value = false
            }.onFailure {
                _error.value = it.message ?: "物流信息加载失败"
                _loading.value = false
            }
        }
    }

    private fun parseLogistics(data: JsonElement?, orderSn: String): Mall2LogisticsUi {
        val root = data as? JsonObject
        val company = root?.str("expressName", "expressCompany", "company", "express", "shipperName") ?: ""
        val rawTracking = root?.str("expressNo", "trackingNumber", "waybillNo", "number", "mailNo") ?: ""
        // Falls back to the order number when no tracking number is present
        val tracking = rawTracking.ifBlank { orderSn }
        // The data may itself be the trace array. Otherwise the first listed key holding an array
        // wins, so an object with both "traces" and "list" arrays uses "traces".
        val traceArray = when {
            data is JsonArray -> data
            root != null -> root.arrayOf("logistics", "traces", "traceList", "list", "trackList", "data", "logisticsInfo")
            else -> null
        }
        val traces = traceArray?.mapNotNull { it.jsonObjectOrNull()?.let(::parseTrace) }.orEmpty()
        // The check uses rawTracking because tracking is never blank after the fallback, since
        // load rejects a blank orderSn.
        val empty = if (traces.isEmpty()) {
            if (company.isBlank() && rawTracking.isBlank()) "订单发货后可查看物流轨迹" else "暂无物流轨迹，请稍后重试"
        } else ""
        return Mall2LogisticsUi(company, tracking, traces, empty)
    }

    private fun parseTrace(obj: JsonObject): Mall2LogisticsTrace? {
        val status = obj.str("context", "status", "desc", "remark", "content", "acceptStation", "station", "message")
        val time = obj.str("time", "ftime", "createTime", "acceptTime", "datetime", "date")
        // Returning null here lets mapNotNull drop entries that have neither text nor time.
        if (status.isBlank() && time.isBlank()) return null
        return Mall2LogisticsTrace(status, formatTraceTime(time))
    }

    // Returns the first non-blank primitive value among the given keys, or ""
    private fun JsonObject.str(vararg keys: String): String {
        for (key in keys) {
            // contentOrNull turns JSON null into null, while numbers keep their text, so {"time":
            // 123} gives "123". Objects and arrays are skipped.
            val v = (this[key] as? JsonPrimitive)?.contentOrNull
            if (!v.isNullOrBlank()) return v
        }
        return ""
    }

    private fun JsonObject.arrayOf(vararg keys: String): JsonArray? {
        for (key in keys) {
            (this[key] as? JsonArray)?.let { return it }
        }
        return null
    }

    private fun JsonElement.jsonObjectOrNull(): JsonObject? = this as? JsonObject
}
