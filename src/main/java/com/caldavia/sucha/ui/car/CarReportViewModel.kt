/*
 * Loads one car order report and publishes it as a single UI state. Two asset tables are read
 * once, at construction: per-report field templates and menu names. If either fails to load, that
 * table is empty. load() fetches the order and checks its retdata for a report_url. If one is
 * found, the screen gets the URL and no rows. Otherwise buildRows picks a template by menuId and
 * reads values from the parsed retdata, or lists every top-level field when no template applies.
 */
package com.caldavia.sucha.ui.car

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.HomeMenu2Data
import com.caldavia.sucha.core.net.CarOrderInfo
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

class CarReportViewModel(app: Application) : AndroidViewModel(app) {

    private val _state = MutableStateFlow(CarReportUiState())
    val state: StateFlow<CarReportUiState> = _state.asStateFlow()

    // 从 assets/car_report_fields.json 加载字段映射表（key → [(label, field), ...]）
    private val fieldDefs: Map<String, List<Pair<String, String>>>

    init {
        // Any failure empties the whole map, not just the bad key: a missing asset, malformed
        // JSON, or a value that is not an array and so fails the cast. In each item, explain
        // becomes the row label and name becomes the JSON field to read; a missing key gives an
        // empty string.
        fieldDefs = runCatching {
            val text = app.assets.open("car_report_fields.json")
                .bufferedReader().use { it.readText() }
            val root: JsonObject = Api.rawJson.parseToJsonElement(text).jsonObject
            root.entries.associate { (key, arr) ->
                key to (arr as JsonArray).map { item ->
                    val o = item.jsonObject
                    (o["explain"] as JsonPrimitive?)?.content.orEmpty() to
                    (o["name"]    as JsonPrimitive?)?.content.orEmpty()
                }
            }
        }.getOrElse { emptyMap() }
    }

    /** home_menu2.json 中菜单 type → name，读取失败时为空 */
    private val menuNames: Map<Int, String> = runCatching {
        app.assets.open("home_menu2.json").bufferedReader().use { it.readText() }.let {
            // associate keeps the last name if two menu items share a type.
            Api.rawJson.decodeFromString(HomeMenu2Data.serializer(), it).newHomeIcon.associate { item -> item.type to item.name }
        }
    }.getOrDefault(emptyMap())

    fun load(orderSn: String, menuId: String) {
        viewModelScope.launch {
            // copy keeps the previous info and rows visible while the new request runs.
            _state.value = _state.value.copy(loading = true, error = null)
            runCatching { Api.service.carOrderInfo(orderSn).unwrap() }
                .onSuccess { info ->
                    if (info == null) {
                        _state.value = _state.value.copy(loading = false, error = "报告不存在")
                        return@onSuccess
                    }
                    val url = extractReportUrl(info.retdata)
                    // A found URL wins, so rows are not built at all.
                    val rows = if (url != null) emptyList() else buildRows(info, menuId)
                    // A fresh state replaces the old one, so nothing from an earlier load
                    // survives. The label uses the order's own menuId, not the menuId argument.
                    _state.value = CarReportUiState(
                        loading   = false,
                        info      = info,
                        reportUrl = url,
                        rows      = rows,
                        error     = if (url == null && rows.isEmpty()) "暂无报告数据" else null,
                        label     = menuNames[info.menuId].orEmpty(),
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(loading = false, error = e.message ?: "加载失败")
                }
        }
    }

    // 从 retdata JSON 中提取 report_url
    private fun extractReportUrl(retdata: String): String? {
        if (retdata.isBlank()) return null
        // Only the first report_url with a non-empty string value matches. For example,
        // {"report_url":"abc"} yields "abc", while "" or a non-string value yields null.
        val m = Regex("""\"report_url\"\s*:\s*"([^"]+)"""").find(retdata)
        return m?.groupValues?.get(1)
    }

    // 按 menuId 从 JSON 模板里提取字段行
    private fun buildRows(info: CarOrderInfo, menuId: String): List<ReportRow> {
        val json: JsonObject = runCatching {
            Api.rawJson.parseToJsonElement(info.retdata).let { el ->
                // 尝试 {"retdata": {...}} 外层包装
                val inner = (el as? JsonObject)?.get("retdata") as? JsonObject
                // Reads from the object under retdata when there is one, else from the root
                // object. A non-object root or a parse error gives an empty object.
                inner ?: (el as? JsonObject) ?: JsonObject(emptyMap())
            }
        }.getOrElse { JsonObject(emptyMap()) }

        // menuId → fieldDefs key 映射
        val fieldKey = when (menuId) {
            "1"  -> if (info.checkFlag == "A") "vehicleJsonData" else "vehicleJsonDataB"
            "2"  -> "carNumData"
            "3"  -> "baoJsonData"
            "4"  -> "guohuData"
            "5"  -> "wuJsonData"
            "6"  -> "faultCodeJsonData"
            "7"  -> "shimingchaxunData1"
            "10" -> "hunyinJsonData"
            "13" -> "vinJsonData"
            "14" -> "drivingJsonData"
            "15" -> "peopleCarDataYl"
            else -> null
        }

        // A key with no entry, for example after the asset failed to load, also falls through to
        // the listing below.
        val defs = fieldKey?.let { fieldDefs[it] }
        if (defs != null) {
            return defs.mapNotNull { (label, field) ->
                // 特殊情况：车主姓名/证件号从 CarOrderInfo 直接取
                val value = when {
                    menuId == "10" && field == "carOwner" -> info.carOwner
                    menuId == "10" && field == "idCard"   -> info.idCard
                    // Maps the marriage code to text; any other code is shown raw.
                    menuId == "10" && field == "status"   -> when (jsonValue(json, "status")) {
                        "0" -> "未婚"; "1" -> "已婚"; "2" -> "离异"
                        else -> jsonValue(json, "status")
                    }
                    // The order's own idCard is preferred, and the JSON value is used only when it
                    // is blank.
                    menuId == "2" && field == "idCard" -> info.idCard.ifBlank { jsonValue(json, "idCard") }
                    else -> jsonValue(json, field)
                }
                // Blank values drop their row, so rows follow template order minus the empty ones.
                if (value.isBlank()) null else ReportRow(label, value)
            }
        }

        // 没有字段模板时：直接展示 json 中所有顶层字段
        return json.entries.mapNotNull { (k, v) ->
            val str = (v as? JsonPrimitive)?.content ?: v.toString()
            // Nested objects and arrays are shown as their JSON text. A JSON null reads as "null"
            // and is skipped.
            if (str.isBlank() || str == "null") null else ReportRow(k, str)
        }
    }

    /**
     * JSON null and nested objects give "". Arrays join each element's name or primitive text with
     * "、", so [{"name":"A"},"B"] gives "A、B".
     */
    private fun jsonValue(obj: JsonObject, key: String): String =
        when (val v = obj[key]) {
            null -> ""
            is JsonPrimitive -> v.content.takeIf { it != "null" }.orEmpty()
            is JsonArray -> v.joinToString("、") { item ->
                (item as? JsonObject)?.get("name")?.let { (it as? JsonPrimitive)?.content }
                    ?: (item as? JsonPrimitive)?.content.orEmpty()
            }
            else -> ""
        }
}
