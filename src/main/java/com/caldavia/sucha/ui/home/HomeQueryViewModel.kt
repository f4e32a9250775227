/*
 * Reads a bundled menu from assets, then starts two coroutines when the model is created. One runs
 * six requests in parallel and merges their results into one UI state after all of them finish.
 * The other rewrites the status-bar fields every second with generated numbers. All UI data goes
 * through one MutableStateFlow that is changed by copy, so each writer replaces only its own
 * fields. The icon and recommendation lists are built on demand from the menu and the current
 * expanded and showCarInfo flags.
 */
package com.caldavia.sucha.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.Home2Item
import com.caldavia.sucha.core.net.HomeMenu2Data
import com.caldavia.sucha.core.net.OilPrice
import com.caldavia.sucha.core.net.OilPriceBody
import com.caldavia.sucha.core.net.PlatformBody
import com.caldavia.sucha.core.net.TextBody
import com.caldavia.sucha.core.net.unwrap
import kotlin.random.Random
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** 首页查询页的状态：内置菜单、接口数据与状态统计条。 */
class HomeQueryViewModel(app: Application) : AndroidViewModel(app) {

    /** 内置菜单（assets/home_menu2.json）。 */
    val menu: HomeMenu2Data = runCatching {
        // If the asset is missing or its JSON fails to decode, runCatching falls back to an empty
        // HomeMenu2Data, so the screen still builds.
        val text = app.assets.open("home_menu2.json").bufferedReader().use { it.readText() }
        Api.rawJson.decodeFromString(HomeMenu2Data.serializer(), text)
    }.getOrDefault(HomeMenu2Data())

    /**
     * Property initializers and init blocks run in source order, so _state must be declared above
     * init before load and the stats loop touch it.
     */
    private val _state = MutableStateFlow(HomeQueryUiState())
    val state: StateFlow<HomeQueryUiState> = _state.asStateFlow()

    init {
        load()
        startStatusStatsLoop()
    }

    /** 状态条统计：速率 / 占用比例 / 在线数，每 1s 模拟刷新，速率单位为 MB/s。 */
    private fun startStatusStatsLoop() {
        viewModelScope.launch {
            var tick = 0
            while (true) {
                delay(1000)
                tick++
                val speedMbps = 32.0 + Random.nextDouble(-6.0, 6.0) + (tick % 8) * 1.6
                val total = 60.0
                val usage = (speedMbps / total).coerceIn(0.15, 0.98).toFloat()
                // Online shows 5 for nine ticks out of every twelve and 4 for the other three.
                val online = if (tick % 12 < 9) 5 else 4
                _state.update {
                    it.copy(
                        connectionPercent = usage,
                        connectionOnline = online,
                        connectionSpeed = String.format("%.1fMB/s", speedMbps),
                    )
                }
            }
        }
    }

    private fun load() {
        viewModelScope.launch {
            var province = emptyList<String>()
            var oil: OilPrice? = null
            var teachState = "1"
            var car = true
            var ad = "1"
            var videoUrl = ""
            // coroutineScope waits for all six async children before the single state update
            // below. Each child catches its own failure and returns a default, so one failed
            // request does not cancel the others.
            coroutineScope {
                val provinceListDeferred = async { runCatching { Api.service.provinceList().unwrap().orEmpty() }.getOrDefault(emptyList()) }
                val oilDeferred = async { runCatching { Api.service.oilPrice(OilPriceBody("北京")).unwrap() }.getOrNull() }
                val teachDeferred = async { runCatching { Api.service.teachSwitch().unwrap()?.jsonObject?.get("switch")?.jsonPrimitive?.content }.getOrNull() }
                val huaweiDeferred = async { runCatching { Api.service.huaweiSwitch(PlatformBody()).unwrap() }.getOrNull() }
                val statusDeferred = async {
                    // When not logged in, the request is skipped and the status is "1", the same
                    // value used for a failed or null response.
                    if (!Session.isLoggedIn) "1" else runCatching { Api.service.appStatus().unwrap()?.status ?: "1" }.getOrDefault("1")
                }
                val homeVideoDeferred = async {
                    runCatching { Api.service.getText(TextBody(14)).unwrap()?.content ?: "" }.getOrDefault("")
                }

                province = provinceListDeferred.await()
                oil = oilDeferred.await()
                teachState = teachDeferred.await() ?: "1"
                // Car info is hidden only when the switch content is exactly "0". A missing
                // response, a missing key or a non-object body leaves it shown.
                car = huaweiDeferred.await()?.let { root ->
                    runCatching { root.jsonObject["switch"]?.jsonPrimitive?.content }.getOrNull()
                }?.let { it != "0" } ?: true
                ad = statusDeferred.await()
                videoUrl = homeVideoDeferred.await()
            }
            _state.update {
                it.copy(
                    provinces = province,
                    oil = oil,
                    teachSwitch = teachState,
                    tabIndex = if (teachState == "0") 1 else it.tabIndex,
                    showCarInfo = car,
                    appStatus = ad,
                    videoUrl = videoUrl,
                    loading = false,
                )
            }
        }
    }

    fun selectTab(index: Int) = _state.update { it.copy(tabIndex = index) }

    fun toggleExpand() = _state.update { it.copy(expanded = !it.expanded) }

    fun selectProvince(province: String) {
        // The selection changes at once, but the oil price is replaced only on success, so a
        // failed request leaves the earlier price on screen.
        _state.update { it.copy(selectedProvince = province) }
        viewModelScope.launch {
            runCatching { Api.service.oilPrice(OilPriceBody(province)).unwrap() }
                .onSuccess { p -> _state.update { it.copy(oil = p) } }
        }
    }

    /** 领取 VIP。[onMessage] 回显成功/失败提示。 */
    fun claimVip(onMessage: (String) -> Unit) {
        viewModelScope.launch {
            runCatching { Api.service.tryVip(PlatformBody()) }
                .onSuccess { env -> onMessage(env.msg.ifBlank { if (env.code == 200) "领取成功" else "领取失败" }) }
                .onFailure { onMessage(it.message ?: "领取失败") }
        }
    }

    /** 推荐板块：showCarInfo 关闭时去掉「QQ定位」。 */
    fun recommendItems(): List<Home2Item> =
        menu.newHomeconsts.filter { it.name != "QQ定位" || _state.value.showCarInfo }

    /** 首页图标；未展开时只取前 9 个。 */
    fun visibleIcons(): List<Home2Item> {
        // 其余图标的前 5 个，接着固定的四项（sosqiujiu / zaiwangzhuangtai / ruwangshichang / ipdingwei），然后是其余图标。
        val all = menu.newHomeIcon.filter { it.showInHome }
        val pick = listOf("sosqiujiu", "zaiwangzhuangtai", "ruwangshichang", "ipdingwei")
        val pinned = pick.mapNotNull { key -> all.find { it.enName == key } }
        val appended = all.filter { it.enName !in pick }
        // Example: with ten other icons and all four pinned keys present, the collapsed view shows
        // five other icons followed by the four pinned ones.
        val seq = appended.take(5) + pinned + appended.drop(5)
        return if (_state.value.expanded) seq else seq.take(9)
    }

    /**
     * Uses the same cutoff of 9 that visibleIcons applies when collapsed.
     */
    fun hasMoreIcons(): Boolean = menu.newHomeIcon.count { it.showInHome } > 9
}
