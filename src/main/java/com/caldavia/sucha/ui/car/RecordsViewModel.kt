package com.caldavia.sucha.ui.car

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.CarOrderListBody
import com.caldavia.sucha.core.net.CarOrderRecord
import com.caldavia.sucha.core.net.HomeMenu2Data
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RecordsViewModel(app: Application) : AndroidViewModel(app) {
    private val _rows = MutableStateFlow<List<CarOrderRecord>>(emptyList())
    val rows: StateFlow<List<CarOrderRecord>> = _rows.asStateFlow()
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    /** home_menu2.json 中菜单 type → name 的映射，读取失败时为空 */
    val typeNames: Map<String, String> = runCatching {
        app.assets.open("home_menu2.json").bufferedReader().use { it.readText() }.let {
            // Keys are the type as a string to match lookups by menuId; duplicate types keep the
            // last name.
            Api.rawJson.decodeFromString(HomeMenu2Data.serializer(), it).newHomeIcon.associate { item -> "${item.type}" to item.name }
        }
    }.getOrDefault(emptyMap())

    fun load(menusId: String) {
        // Loading must still be cleared when skipping, or the loading state never ends.
        if (!Session.isLoggedIn) { _loading.value = false; return }        // 未登录时不请求
        viewModelScope.launch {
            _loading.value = true
            // On failure the previous rows are kept; only loading is cleared.
            runCatching { Api.service.carOrderList(CarOrderListBody(menusId)) }
                .onSuccess { _rows.value = it.rows; _loading.value = false }
                .onFailure { _loading.value = false }
        }
    }

    /** The menu whose report a record opens; blank while its report is not ready (codeId 10000 = 查询成功). */
    fun shouldReport(record: CarOrderRecord): String = if (record.codeId == "10000") record.menuId else ""

    /** The report page's menu argument for a menu this app lists (home_menu2.json); null for others. */
    fun viewUrl(orderSn: String, menuId: String): String? = menuId.takeIf { orderSn.isNotBlank() && it in typeNames }

    /** The report page's menu argument for a menu outside the listed ones (reached through VIP); null without an order. */
    fun vip2GotoUrl(orderSn: String, menuId: String): String? = menuId.takeIf { orderSn.isNotBlank() && it.isNotBlank() }
}
