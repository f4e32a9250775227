/*
 * Builds the Compose screens for several free lookups: phone place, network-join time, IP
 * location, plate value and online state. Each is a thin wrapper that hands FreePhoneQueryScreen
 * its texts, input rules and a block. That block calls Api.service, unwraps the reply and maps it
 * to ResultField rows. A null unwrapped payload falls back to a default-constructed data object,
 * so the row list is still built. FreeHistoryScreen loads saved records for a type and draws one
 * staggered HistoryCard per record, tinting values through parseColor from a hex string in each
 * record.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.coroutines.cancellation.CancellationException
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.core.net.FreeRecord
import com.caldavia.sucha.core.net.IpLocalBody
import com.caldavia.sucha.core.net.IpLocalData
import com.caldavia.sucha.core.net.MyFreeListBody
import com.caldavia.sucha.core.net.OnlineStateBody
import com.caldavia.sucha.core.net.OnlineStateData
import com.caldavia.sucha.core.net.PhoneStateBody
import com.caldavia.sucha.core.net.PhoneStateData
import com.caldavia.sucha.core.net.PhoneTimeBody
import com.caldavia.sucha.core.net.PhoneTimeData
import com.caldavia.sucha.core.net.PlateValueBody
import com.caldavia.sucha.core.net.PlateValueData
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

// ---------- 各功能页入口 ----------

@Composable
fun PhonePlaceScreen(onBack: () -> Unit, onOpenHistory: () -> Unit, onOpenLogin: () -> Unit) =
    FreePhoneQueryScreen(
        title = "号码检测", subtitle = "号码检测", iconAsset = "static/tech/round/home/haomaguishu.png",
        description = "输入手机号，查询归属地 · 运营商", example = "13800138000",
        onBack = onBack, onOpenHistory = onOpenHistory, onRequireLogin = onOpenLogin,
    ) { phone ->
        val d = Api.service.phoneState(PhoneStateBody(phone, "3")).unwrap() ?: PhoneStateData()
        // The five rows come straight from the payload in this display order; no per-field
        // fallback is applied, so values are passed on exactly as they arrive.
        listOf(
            ResultField("查询的手机号码", d.phone),
            ResultField("归属地", d.area),
            ResultField("运营商", d.operator),
            ResultField("区号", d.areaCode),
            ResultField("邮编", d.postCode),
        )
    }

@Composable
fun RegisterTimeScreen(onBack: () -> Unit, onOpenHistory: () -> Unit, onOpenLogin: () -> Unit) =
    FreePhoneQueryScreen(
        title = "入网时长查询", subtitle = "入网时长查询", iconAsset = "static/tech/round/home/ruwangshichang.png",
        description = "输入手机号，查询号码入网时长", example = "13800138000",
        onBack = onBack, onOpenHistory = onOpenHistory, onRequireLogin = onOpenLogin,
    ) { phone ->
        val d = Api.service.phoneTime(PhoneTimeBody(phone, "3")).unwrap() ?: PhoneTimeData()
        // Only two rows are produced, and the join time is highlighted in SuchaGreen.
        listOf(
            ResultField("查询号码", d.phone),
            ResultField("入网时长", d.esTime, valueColor = SuchaGreen),
        )
    }

/**
 * Input here is free text (numeric = false) capped at 15 characters, the length of the longest
 * dotted quad: four groups of three digits plus three dots, as in 255.255.255.255. onOpenHistory
 * is an empty lambda.
 */
@Composable
fun IpLocateScreen(onBack: () -> Unit, onOpenLogin: () -> Unit) =
    FreePhoneQueryScreen(
        title = "IP定位", subtitle = "IP定位", iconAsset = "static/tech/round/home/ipdingwei.png",
        hint = "请输入要查询的IP", numeric = false, showTrail = false, maxLength = 15,
        description = "输入 IP 地址，查询所属地区", example = "114.114.114.114",
        validate = { v ->
            when {
                // A blank value is caught before the pattern test, so empty input gets the "please
                // enter" message rather than the invalid-address one; returning null means the
                // input is accepted.
                v.isBlank() -> "请输入ip号"
                !Regex("^(\\d{1,3}\\.){3}\\d{1,3}\$").matches(v) -> "请输入有效的IP地址"
                else -> null
            }
        },
        onBack = onBack, onOpenHistory = {}, onRequireLogin = onOpenLogin,
    ) { ip ->
        val d = Api.service.localByIp(IpLocalBody(ip)).unwrap() ?: IpLocalData()
        // Longitude comes before latitude in the joined coordinate row, and trim drops the outer
        // spaces.
        listOf(
            ResultField("查询IP", d.ip),
            ResultField("地理位置", d.address),
            ResultField("国家", d.country),
            ResultField("省份", d.province),
            ResultField("城市", d.city),
            ResultField("区县", d.district),
            ResultField("时间", d.time, valueColor = SuchaCyan),
            ResultField("经纬度", "${d.longitude} ${d.latitude}".trim()),
        )
    }

@Composable
fun PlateValueScreen(onBack: () -> Unit, onOpenLogin: () -> Unit) =
    FreePhoneQueryScreen(
        title = "车牌估值", subtitle = "车牌估值", iconAsset = "static/tech/round/home/chepaiguzhi.png",
        hint = "请输入车牌号", numeric = false, showTrail = false, maxLength = 8,
        description = "输入车牌号，评估车辆参考价值", example = "甘A12345",
        validate = { v ->
            when {
                v.isBlank() -> "请填写车牌号"
                // Lengths below seven are rejected, and maxLength = 8 caps the other end, so seven
                // or eight characters pass; the example "甘A12345" is seven.
                v.length < 7 -> "请输入正确的车牌号"
                else -> null
            }
        },
        onBack = onBack, onOpenHistory = {}, onRequireLogin = onOpenLogin,
    ) { plate ->
        val upper = plate.uppercase()
        // The plate is uppercased before it is sent. The same uppercased value fills the plate row
        // when the reply's plate is null or blank.
        val d = Api.service.plateValue(PlateValueBody(upper)).unwrap() ?: PlateValueData()
        listOf(
            ResultField("车牌号", d.plate.takeUnless { it.isNullOrBlank() } ?: upper),
            ResultField("估值编号", d.no),
            ResultField("综合评分", d.score, valueColor = SuchaGreen),
            ResultField("保值率", d.returnScore, valueColor = SuchaCyan),
            ResultField("归属地", d.address),
            ResultField("评价", d.comment),
        )
    }

// ---------- 查询记录（type=3 入网时长）----------

@Composable
fun FreeHistoryScreen(title: String, type: Int, onBack: () -> Unit, onOpenLogin: () -> Unit) {
    StatusBarAppearance(true)
    // A null list means not yet loaded, while an empty list means loaded with nothing saved; the
    // when block below tells these apart.
    var records by remember { mutableStateOf<List<FreeRecord>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on type, so switching type reloads the list. A null payload becomes an empty list and
    // shows the empty state. On a 401 only onOpenLogin runs; records and error stay null, so
    // the loading view remains.
    LaunchedEffect(type) {
        // Clearing error lets a reload leave the error view. Records is not reset, so a list
        // loaded earlier stays visible until the new reply lands.
        error = null
        // Cancellation is rethrown inside onFailure, so leaving the screen or changing type
        // cancels the load instead of reporting it as an error.
        runCatching { Api.service.myFreeList(MyFreeListBody(type)).unwrap() ?: emptyList() }
            .onSuccess { records = it }
            .onFailure { e ->
                if (e is CancellationException) throw e
                // Any other failure stores its message, falling back to "加载失败" when the exception
                // has none.
                if (e is ApiException && e.code == 401) onOpenLogin() else error = e.message ?: "加载失败"
            }
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            // The subtitle picks error first, then the record count, and otherwise the syncing
            // text while records is still null.
            HudQueryHeader(
                title = title,
                english = "HISTORY LOG",
                subtitle = error?.let { "记录读取失败" } ?: records?.let { "共 ${it.size} 条查询记录" } ?: "记录同步中…",
                onBack = onBack,
            )
            // Branch order matters: error wins over any loaded list, and the null check must come
            // before the branches that use records!!.
            when {
                error != null -> HudEmptyState("记录加载失败", error.orEmpty(), "static/tech/round/mine/chaxunjilu.png", modifier = Modifier.fillMaxSize())
                records == null -> HudLoading("查询记录加载中…", Modifier.fillMaxSize())
                records!!.isEmpty() -> HudEmptyState("暂无查询记录", "完成的查询会自动保存在这里", "static/tech/round/mine/chaxunjilu.png", modifier = Modifier.fillMaxSize())
                else -> Column(
                    Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
                ) {
                    Spacer(Modifier.height(22.dp))
                    // Only type 3 gets the join-time label; every other type is titled as phone
                    // detection.
                    HudSectionTitle(if (type == 3) "入网时长记录" else "号码检测记录", "LOG.01") {
                        Text("${records?.size ?: 0} 条", color = SuchaSubText, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(12.dp))
                    // The index is passed on so each card can delay its entrance a little more
                    // than the one above.
                    for ((index, record) in records!!.withIndex()) {
                        HistoryCard(record, type, index)
                    }
                    Spacer(Modifier.height(36.dp))
                }
            }
        }
    }
}

@Composable
private fun HistoryCard(record: FreeRecord, type: Int, index: Int) {
    // The delay grows 45 ms per card and stops at 225 ms. Index 2 waits 90 ms, while index 7 would
    // reach 315 and is capped to 225, so cards from index 5 on start together.
    val entrance = rememberGlassEntrance(delayMillis = (index * 45).coerceAtMost(225))
    val rowModifier = glassEntrance(
        Modifier.fillMaxWidth().padding(bottom = 12.dp),
        entrance,
        dx = 18f,
    )
    Column(modifier = rowModifier) {
        HudCard(accent = SuchaCyan, padding = 16.dp) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                HudIconCore("static/tech/round/mine/chaxunjilu.png", size = 44.dp, iconSize = 22.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        if (type == 3) "入网时长查询" else "号码检测",
                        color = SuchaText,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 22.5.sp,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = record.queryTime?.takeIf { it.isNotBlank() } ?: "时间未知",
                        color = SuchaSubText,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                    )
                }
                HudStatePill("已归档", SuchaCyan)
            }
            Spacer(Modifier.height(12.dp))
            // Type 3 shows esTime tinted by msgColor, defaulting to SuchaGreen. Other types join
            // area and operator with two spaces, trim the result and pass the parsed color, which
            // may be null.
            val fields = buildList {
                add(ResultField("查询号码", record.phone))
                if (type == 3) {
                    add(
                        ResultField(
                            "入网时长",
                            record.esTime,
                            valueColor = parseColor(record.msgColor) ?: SuchaGreen,
                        ),
                    )
                } else {
                    add(
                        ResultField(
                            "归属地",
                            "${record.area}  ${record.operator}".trim(),
                            valueColor = parseColor(record.msgColor),
                        ),
                    )
                }
            }
            HudFieldTable(fields)
        }
    }
}

/**
 * Null or blank input gives null, and a missing '#' is added, so "ff0000" becomes "#ff0000". Any
 * string the platform parser rejects throws inside runCatching and also yields null, which lets
 * callers fall back to their own color.
 */
private fun parseColor(hex: String?): Color? = runCatching {
    if (hex.isNullOrBlank()) null else Color(android.graphics.Color.parseColor(if (hex.startsWith("#")) hex else "#$hex"))
}.getOrNull()
// ── 在网状态 ──────────────────────────────────────────────────────────────
@Composable
fun OnlineStateScreen(onBack: () -> Unit, onOpenHistory: () -> Unit, onOpenLogin: () -> Unit) =
    FreePhoneQueryScreen(
        title = "在网状态", subtitle = "在网状态", iconAsset = "static/tech/round/home/zaiwangzhuangtai.png",
        numeric = false,
        description = "输入手机号，查询号码在网状态", example = "13800138000",
        onBack = onBack, onOpenHistory = onOpenHistory, onRequireLogin = onOpenLogin,
    ) { phone ->
        val d = Api.service.onlineState(OnlineStateBody(phone)).unwrap() ?: OnlineStateData()
        // Codes "1" to "3" map to fixed labels. Any other non-blank code is shown as it stands,
        // and a null or blank code becomes "未知".
        val statusText = when (d.status) {
            "1" -> "正常"
            "2" -> "单停/停机/预销号"
            "3" -> "在网不可用"
            else -> d.status.takeUnless { it.isNullOrBlank() } ?: "未知"
        }
        // The phone row falls back to the typed input, while a null or blank operator or area
        // shows an em dash.
        listOf(
            ResultField("查询的手机号码", d.phone.takeUnless { it.isNullOrBlank() } ?: phone),
            ResultField("在网状态", statusText, valueColor = SuchaGreen),
            ResultField("运营商", d.operator.takeUnless { it.isNullOrBlank() } ?: "—"),
            ResultField("归属地", d.area.takeUnless { it.isNullOrBlank() } ?: "—"),
        )
    }
