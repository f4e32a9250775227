/*
 * Loads the home screen's data by firing six network requests in parallel at construction and on
 * each load call, then merging the results into one immutable HomeUiState exposed as a StateFlow.
 * Each request failure is caught and replaced by a default, so loading ends even when every call
 * fails. The hidden menu types gathered by the load drive both icon filters. Tab and province
 * changes trigger a separate oil-price refresh guarded by an oilLoading flag, and the VIP claim
 * reports back only through the caller's callback.
 */
package com.caldavia.sucha.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.MenuSwitchBody
import com.caldavia.sucha.core.net.OilPrice
import com.caldavia.sucha.core.net.OilPriceBody
import com.caldavia.sucha.core.net.PlatformBody
import com.caldavia.sucha.core.net.TextBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.model.HomeMenuData
import com.caldavia.sucha.model.HomeMenuLoader
import com.caldavia.sucha.model.MenuItem
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class HomeViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Read once when the view model is created and never reassigned.
     */
    val menu: HomeMenuData = HomeMenuLoader.load(app)
    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    /**
     * Until the requests finish, observers see the HomeUiState defaults.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            // Results go into locals and are written in a single update, so observers never see a
            // half-filled state.
            var provinces: List<String> = emptyList()
            var oil: OilPrice? = null
            var videoUrl = ""
            var showCar = true
            var hidden: Set<Int> = emptySet()
            var teachSwitch: String? = null
            // coroutineScope returns only after every async child completes, so the state update
            // below always sees all six results.
            coroutineScope {
                val provincesJob = async { runCatching { Api.service.provinceList().let { it.unwrap() } ?: emptyList() }.getOrDefault(emptyList()) }
                val oilJob = async {
                    // The first oil price uses a fixed province, not selectedProvince.
                    runCatching { Api.service.oilPrice(OilPriceBody("北京")).let { it.unwrap() } }.getOrNull()
                }
                val videoJob = async {
                    runCatching { Api.service.getText(TextBody(14)).let { it.unwrap()?.content } ?: "" }.getOrDefault("")
                }
                val huaweiJob = async { runCatching { Api.service.huaweiSwitch(PlatformBody()).let { it.unwrap() } }.getOrNull() }
                // Menu switches are queried one type after another
                val menuSwitchJob = async {
                    // Each type is paired with its raw response, and a failed request yields null,
                    // which never hides that type.
                    listOf(10, 2, 3, 8, 9, 99).map { t ->
                        t to runCatching { Api.service.menuSwitch(MenuSwitchBody(t)).let { it.unwrap() } }.getOrNull()
                    }
                }
                val teachSwitchJob = async { runCatching { Api.service.teachSwitch().let { it.unwrap() } }.getOrNull() }
                provinces = provincesJob.await()
                oil = oilJob.await()
                videoUrl = videoJob.await()
                // A type is hidden only when its "switch" field reads "0" or "0.0". For example,
                // types 2 and 9 returning "0" give hidden = {2, 9}.
                hidden = menuSwitchJob.await().mapNotNull { (t, e) ->
                    val sw = e?.let { runCatching { it.jsonObject["switch"]?.jsonPrimitive?.content }.getOrNull() }
                    if (sw == "0" || sw == "0.0") t else null
                }.toSet()
                // A "0" here moves tabIndex to 1 below; any other value or a failure keeps the
                // current tab.
                teachSwitch = teachSwitchJob.await()?.let { runCatching { it.jsonObject["switch"]?.jsonPrimitive?.content }.getOrNull() }
                huaweiJob.await()?.let { e ->
                    val sw = runCatching { e.jsonObject["switch"]?.jsonPrimitive?.intOrNull }.getOrNull()
                    // showCar stays true unless an integer switch arrives; 0 hides car info and
                    // any other integer shows it.
                    if (sw != null) showCar = sw != 0
                }
            }
            _state.update {
                it.copy(
                    provinces = provinces,
                    oil = oil,
                    tabIndex = if (teachSwitch == "0") 1 else it.tabIndex,
                    videoUrl = videoUrl,
                    showCarInfo = showCar,
                    hiddenTypes = hidden,
                    loading = false,
                )
            }
        }
    }

    /**
     * Type 0 items always stay. hiddenTypes is read from the current state at call time, so
     * results follow the latest load.
     */
    fun filteredCarIcons(): List<MenuItem> =
        menu.carIcons.filter { it.type == 0 || it.type !in _state.value.hiddenTypes }

    /**
     * These two names are kept whatever the switches say.
     */
    fun filteredFuncIcons(): List<MenuItem> =
        menu.funcIcons.filter { item ->
            (item.name == "ruwangshichang" || item.name == "haomajiancha") ||
                item.type == 0 || item.type !in _state.value.hiddenTypes
        }

    fun selectTab(index: Int) {
        _state.update { it.copy(tabIndex = index) }
        // Switching to tab 1 re-fetches prices for the selected province.
        if (index == 1) refreshOil(_state.value.selectedProvince)
    }

    fun selectProvince(province: String) {
        _state.update { it.copy(selectedProvince = province) }
        refreshOil(province)
    }

    fun setCarPage(page: Int) { _state.update { it.copy(carPage = page) } }

    private fun refreshOil(province: String) {
        // While a fetch is in flight, this call returns at once, so the later province is dropped
        // rather than queued.
        if (_state.value.oilLoading) return
        viewModelScope.launch {
            _state.update { it.copy(oilLoading = true) }
            // On failure the previous oil value is kept and only the loading flag is cleared.
            runCatching { Api.service.oilPrice(OilPriceBody(province)).let { it.unwrap() } }
                .onSuccess { p -> _state.update { it.copy(oil = p, oilLoading = false) } }
                .onFailure { _state.update { it.copy(oilLoading = false) } }
        }
    }

    fun claimVip(onMessage: (String) -> Unit) {
        viewModelScope.launch {
            // The response is not unwrapped. Code 200 counts as success, and the server msg is
            // preferred, with a built-in text used when it is blank. For example, code 401 with an
            // empty msg gives a message containing (401).
            runCatching { Api.service.tryVip(PlatformBody()) }
                .onSuccess { r ->
                    val msg = r.msg
                    onMessage(
                        when (r.code) {
                            200 -> msg.ifBlank { "领取成功" }
                            else -> msg.ifBlank { "领取失败(${r.code})" }
                        },
                    )
                }
                .onFailure { onMessage(it.message ?: "领取失败，请先登录") }
        }
    }
}
