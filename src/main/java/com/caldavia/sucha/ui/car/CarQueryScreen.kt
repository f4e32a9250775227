package com.caldavia.sucha.ui.car

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.core.net.CarPriceBody
import com.caldavia.sucha.core.net.CarPriceData
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.common.CircleCheckbox
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.launch

/** 车辆类查询。需登录；车牌号与车架号填其一，下方展示默认价格卡。 */
@Composable
fun CarQueryScreen(menuId: Int, title: String, onBack: () -> Unit, onRequireLogin: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var plate by remember { mutableStateOf("") }     // 车牌号（上排）
    var vin by remember { mutableStateOf("") }       // 车架号（下排）

    var price by remember { mutableStateOf<CarPriceData?>(null) }

    var agreed by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var showLoginTip by remember { mutableStateOf(false) }

    // 拉取默认价格；401 由登录流程处理，不提示
    fun loadPrice() {
        scope.launch {
            // Any failure, including one thrown by unwrap, leaves price unchanged. It stays null
            // until a load succeeds, so both the fee panel and the button's message fall back to
            // their empty cases.
            runCatching { Api.service.carPrices(CarPriceBody(menuId, "B")).unwrap() }
                .onSuccess { price = it }
                .onFailure { if (it !is ApiException || it.code != 401) toast(context, it.message ?: "价格获取失败") }
        }
    }

    // Keyed on menuId, so a new menu loads its own price. The request runs in the screen's scope,
    // not this effect's, so changing the key does not cancel an earlier request; whichever
    // finishes last sets price.
    LaunchedEffect(menuId) {
        loadPrice()
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            CarHudHeader(
                title = title,
                subtitle = if (loading) "正在处理 · 请稍候" else "数据直连 · 安全查询",
                onBack = onBack,
            )

            // Takes the height left under the header, so only the form scrolls and the header
            // stays in place.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp),
            ) {
                Spacer(Modifier.height(22.dp))

                // ── 查询信息面板 ── 车牌号 + 车架号（可二选一）
                val entrance = rememberCarEntrance()
                Column(Modifier.fillMaxWidth().carEntrance(entrance)) {
                    CarHudCard(code = "CAR.01  QUERY INFO", cut = 18.dp, brackets = true, glow = true) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CarHudIconCore("static/tech/round/home/cheliangxinxi.png", size = 48.dp)
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text("查询信息", color = SuchaText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                                Spacer(Modifier.height(4.dp))
                                Text("车牌与车架号二选一即可", color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp)
                            }
                            CarHudStatePill("实时报价", SuchaCyan, pulse = false)
                        }
                        Spacer(Modifier.height(16.dp))
                        CarHudInput(
                            label = "车牌号", value = plate,
                            hint = "请输入车牌号，如：甘A12345",
                            onValueChange = { plate = it.uppercase().take(8) },
                            singleLine = true,
                        )
                        Spacer(Modifier.height(14.dp))
                        CarHudInput(
                            label = "车架号（选填，填写后按车架号查询）", value = vin,
                            hint = "请输入 17 位车架号",
                            onValueChange = { vin = it.uppercase().take(17) },
                            singleLine = true,
                        )
                        Spacer(Modifier.height(14.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(4.dp).clip(CircleShape).background(SuchaCyan.copy(alpha = 0.85f)))
                            Spacer(Modifier.width(6.dp))
                            Text("填写更准确的信息查得率更高", color = SuchaGrayText, fontSize = 12.sp, lineHeight = 17.sp)
                        }
                    }
                }

                Spacer(Modifier.height(14.dp))

                // ── 商品报价面板 ──
                CarFeePanel(price)

                Spacer(Modifier.height(16.dp))

                // 协议条
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(50))
                        .background(Color(0xF2F7FBFF))
                        .border(1.dp, SuchaCyan.copy(alpha = 0.14f), RoundedCornerShape(50))
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircleCheckbox(agreed) { agreed = !agreed }
                    Spacer(Modifier.width(9.dp))
                    Text("您已阅读并同意", color = SuchaSubText, fontSize = 12.sp)
                    Text(
                        "《用户使用协议》",
                        color = SuchaCyan, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp,
                        modifier = Modifier.clickable { showLoginTip = true },
                    )
                }

                Spacer(Modifier.height(16.dp))

                val btnLabel = if (loading) "提交中…" else "开始查询"
                CarHudButton(
                    label = btnLabel, modifier = Modifier.fillMaxWidth(), enabled = !loading,
                    onClick = {
                        when {
                            // Checks run in this order and stop at the first match: a logged-out
                            // user goes to login before any agreement or input message, and each
                            // tap shows at most one toast.
                            !Session.isLoggedIn -> onRequireLogin()
                            !agreed -> toast(context, "请阅读并勾选用户使用协议")
                            // Either field alone passes. Whitespace-only input counts as empty.
                            plate.isBlank() && vin.isBlank() -> toast(context, "请填写车牌号或车架号")
                            else -> {
                                // Falls back to "-" while the price has not loaded or its request
                                // failed.
                                val p = price?.price ?: "-"
                                toast(context, "下单与报告渲染将在下一批接入（已定价 ￥$p/次）")
                            }
                        }
                    },
                )

                Spacer(Modifier.height(14.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(3.dp).clip(CircleShape).background(SuchaGrayText.copy(alpha = 0.6f)))
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "提示：车辆类查询结果以报告形式展示，下单后由服务端生成，可在「查询记录」查看。",
                        color = SuchaGrayText, fontSize = 12.sp, lineHeight = 18.sp,
                    )
                }

                Spacer(Modifier.height(28.dp))
            }
        }
    }

    // Drawn after the main Box so it sits above the screen. Closing it by dismissing or by the
    // confirm button has the same effect and leaves agreed unchanged.
    if (showLoginTip) {
        SuchaDialog(
            onDismiss = { showLoginTip = false },
            confirmButton = { TextButton(onClick = { showLoginTip = false }) { Text("我已知晓", color = SuchaCyan) } },
            title = { Text("《用户使用协议》") },
            text = {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = 260.dp)
                        .verticalScroll(rememberScrollState()),
                ) {
                    Text(
                        "1. 本服务的查询结果以电子报告形式呈现，结果经研判后由服务端生成。\n\n" +
                            "2. 您承诺提供的标准信息（车牌/车架号等）真实、合法、准确，因填写错误或虚假信息导致的查询结果不准，责任由您自行承担。\n\n" +
                            "3. 您必须为本人或已获得合法授权的数据，不得查询拟态或未经授权的信息。\n\n" +
                            "4. 本产品仅提供咨询/信息核验服务，结果供参考，不构成法律或安全方面的保证。\n\n" +
                            "5. 查询结果以报告形式保留，可在「查询记录」随时查看。",
                        color = SuchaSubText, fontSize = 13.sp, lineHeight = 20.sp,
                    )
                }
            },
            shape = RoundedCornerShape(22.dp),
            containerColor = Color(0xFFFFFFFF),
            tonalElevation = 0.dp,
            titleContentColor = SuchaText,
            textContentColor = SuchaSubText,
        )
    }
}
