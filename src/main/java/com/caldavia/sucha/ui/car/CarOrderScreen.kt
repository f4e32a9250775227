/*
 * Builds a Compose ordering screen for vehicle queries, or for identity queries when menuId is in
 * IDENTITY_MENUS, and sends the order for it. The screen keeps the inputs, the consent flag, busy
 * and pendingOrderSn as remembered MutableState objects. The UI edits them through delegated vars.
 * The order button passes the state objects themselves to onCarOrderAction, which reads their
 * values at tap time. loadPrice fetches the default price whenever menuId changes.
 * onCarOrderAction validates the inputs, creates the order and then hands busy and pendingOrderSn
 * to payAndOpenReport.
 */
package com.caldavia.sucha.ui.car

import android.content.Context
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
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
import com.caldavia.sucha.core.net.CarCreateOrderBody
import com.caldavia.sucha.core.net.CarPriceBody
import com.caldavia.sucha.core.net.CarPriceData
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.common.CircleCheckbox
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 车辆类查询。需登录；车牌号与车架号填其一（身份类查询填姓名与身份证号），下方展示默认价格卡；下单后支付并打开报告。 */
@Composable
fun CarOrderScreen(
    menuId: Int,
    title: String,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onPayReport: (orderSn: String, menuId: Int) -> Unit,
    onRequireVip: () -> Unit,
    onOpenAgreement: (id: Int, title: String) -> Unit,
) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    // Coroutines launched in this scope are cancelled when the screen leaves composition, so both
    // the price request and the order request end with the screen.
    val scope = rememberCoroutineScope()

    // Each field is kept both as a state object, which is passed to onCarOrderAction, and as a
    // delegated var, which the inputs below read and write.
    val plateState = remember { mutableStateOf("") }     // 车牌号（上排）
    var plate by plateState
    val vinState = remember { mutableStateOf("") }       // 车架号（下排）
    var vin by vinState
    val ownerState = remember { mutableStateOf("") }     // 姓名（身份类查询）
    var owner by ownerState
    val idCardState = remember { mutableStateOf("") }    // 身份证号（身份类查询）
    var idCard by idCardState

    // Stays null until the first price request succeeds, and CarFeePanel is given null until then.
    var price by remember { mutableStateOf<CarPriceData?>(null) }
    // Always holds the latest menuId, so an older price request can tell that its result is stale.
    val currentMenuId by rememberUpdatedState(menuId)

    val agreedState = remember { mutableStateOf(false) }
    var agreed by agreedState
    // Shared with onCarOrderAction, which sets it while ordering; it switches the header subtitle,
    // the button label and the button's enabled flag.
    val busy = remember { mutableStateOf(false) }
    val loading by busy
    // Empty until an order is created; then it holds that order's serial for payAndOpenReport.
    val pendingOrderSn = remember { mutableStateOf("") }

    // 拉取默认价格；401 由登录流程处理，不提示
    fun loadPrice() {
        // runCatching would otherwise catch cancellation too, so CancellationException is
        // rethrown. A 401 is silent, and any other failure toasts its message or a fallback text.
        // Success is applied only if menuId, the value captured when the request started, still
        // equals currentMenuId.
        scope.launch {
            runCatching { Api.service.carPrices(CarPriceBody(menuId, "B")).unwrap() }
                .onSuccess { if (menuId == currentMenuId) price = it }
                .onFailure { if (it is CancellationException) throw it; if (it !is ApiException || it.code != 401) toast(context, it.message ?: "价格获取失败") }
        }
    }

    // Keyed on menuId, so a new menu loads its own price. The request runs in the screen's scope,
    // not this effect's, so changing the key does not cancel an earlier request; only a result
    // for the current menu sets price.
    LaunchedEffect(menuId) {
        loadPrice()
    }

    // The Box layers TechBackground behind the content column.
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            CarHudHeader(
                title = title,
                subtitle = if (loading) "正在处理 · 请稍候" else "数据直连 · 安全查询",
                onBack = onBack,
            )

            // weight(1f) gives the scrolling area all the height left under the header.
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
                        // Input is uppercased and cut to 8 characters, so pasting "gan12345678"
                        // keeps only "GAN12345".
                        CarHudInput(
                            label = "车牌号", value = plate,
                            hint = "请输入车牌号，如：甘A12345",
                            onValueChange = { plate = it.uppercase().take(8) },
                            singleLine = true,
                        )
                        Spacer(Modifier.height(14.dp))
                        // The VIN is uppercased and cut to 17 characters, the length the hint asks
                        // for.
                        CarHudInput(
                            label = "车架号（选填，填写后按车架号查询）", value = vin,
                            hint = "请输入 17 位车架号",
                            onValueChange = { vin = it.uppercase().take(17) },
                            singleLine = true,
                        )
                        // Name and ID inputs exist only for identity menus. For other menus owner
                        // and idCard stay empty and are still sent trimmed in the order body.
                        if (menuId in IDENTITY_MENUS) {
                            Spacer(Modifier.height(14.dp))
                            // The value is trimmed on every keystroke, so leading or trailing
                            // spaces never stay in it; it is cut to 20 characters.
                            CarHudInput(
                                label = "姓名", value = owner, hint = "请输入姓名",
                                onValueChange = { owner = it.trim().take(20) },
                            )
                            Spacer(Modifier.height(14.dp))
                            // Uppercasing turns a lowercase x at the end into X; the value is cut
                            // to 18 characters.
                            CarHudInput(
                                label = "身份证号", value = idCard, hint = "请输入 18 位身份证号",
                                onValueChange = { idCard = it.uppercase().take(18) },
                            )
                        }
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
                // The next tier's lower price is reached through VIP.
                if (price?.nextPrice.orEmpty().let { it.isNotBlank() && it != price?.price }) {
                    // The hint shows only when nextPrice is non-blank and differs from price.
                    // While price is null, nextPrice becomes "" and the hint stays hidden.
                    Text(
                        "开通会员享更低价 ›", color = SuchaCyan, fontSize = 12.sp,
                        modifier = Modifier.padding(top = 8.dp).clickable { onRequireVip() },
                    )
                }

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
                    // Clicking the checkbox flips consent; onCarOrderAction refuses to order until
                    // it is set.
                    CircleCheckbox(agreed) { agreed = !agreed }
                    Spacer(Modifier.width(9.dp))
                    Text("您已阅读并同意", color = SuchaSubText, fontSize = 12.sp)
                    Text(
                        "《用户使用协议》",
                        color = SuchaCyan, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp,
                        modifier = Modifier.clickable { onOpenAgreement(AGREEMENT_ID, "用户使用协议") },
                    )
                }

                Spacer(Modifier.height(16.dp))

                val btnLabel = if (loading) "提交中…" else "开始查询"
                // The button is disabled while busy, and onCarOrderAction also ignores a tap when
                // busy is set.
                CarHudButton(
                    label = btnLabel, modifier = Modifier.fillMaxWidth(), enabled = !loading,
                    onClick = {
                        onCarOrderAction(
                            context, onLogin, scope, title, agreedState, plateState, vinState, ownerState,
                            idCardState, busy, pendingOrderSn, menuId, onPayReport,
                        )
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
}

/** Menus that query a person (实名, 婚姻, 行驶证, 人车): they take a name and an ID number. */
private val IDENTITY_MENUS = setOf(7, 10, 14, 15)

/** The agreement page of 《用户使用协议》. */
private const val AGREEMENT_ID = 5

/**
 * The order button: checks login, consent and input in that order (one toast a tap), creates the
 * order, then pays it and opens its report (payAndOpenReport).
 */
internal fun onCarOrderAction(
    context: Context,
    onRequireLogin: () -> Unit,
    scope: CoroutineScope,
    title: String,
    agreed: MutableState<Boolean>,
    plate: MutableState<String>,
    vin: MutableState<String>,
    owner: MutableState<String>,
    idCard: MutableState<String>,
    busy: MutableState<Boolean>,
    pendingOrderSn: MutableState<String>,
    menuId: Int,
    onOpenReport: (String, Int) -> Unit,
) {
    // Only the first matching branch runs, so each tap yields at most one prompt. Login comes
    // first, then consent, then input, then busy.
    when {
        !Session.isLoggedIn -> onRequireLogin()
        !agreed.value -> toast(context, "请阅读并勾选用户使用协议")
        // Identity menus need both a name and an ID number; plate and VIN are not checked for
        // them.
        menuId in IDENTITY_MENUS && (owner.value.isBlank() || idCard.value.isBlank()) -> toast(context, "请填写姓名和身份证号")
        // Other menus need at least one of plate or VIN; a VIN alone passes.
        menuId !in IDENTITY_MENUS && plate.value.isBlank() && vin.value.isBlank() -> toast(context, "请填写车牌号或车架号")
        busy.value -> Unit
        else -> scope.launch {
            // busy is set inside the coroutine, just before the request is sent.
            busy.value = true
            runCatching {
                // All four text fields are trimmed and sent, with unused ones sent as empty
                // strings.
                Api.service.carCreateOrder(
                    CarCreateOrderBody(
                        menuId = menuId, vin = vin.value.trim(), plateNumber = plate.value.trim(),
                        idCard = idCard.value.trim(), carOwner = owner.value.trim(),
                    )
                ).unwrap()
            }.onSuccess {
                // If the data or its orderSn is null, the pending serial becomes "".
                pendingOrderSn.value = it?.orderSn.orEmpty()
                toast(context, "已下单：$title")
                // busy is not cleared on this path; it is passed on to payAndOpenReport together
                // with the serial.
                payAndOpenReport(busy, pendingOrderSn, context, onOpenReport, menuId, onRequireLogin)
            }.onFailure {
                // busy is cleared before cancellation is rethrown, so even a cancelled request
                // leaves the button enabled.
                busy.value = false
                if (it is CancellationException) throw it
                // A 401 sends the user to login instead of showing a toast; any other error toasts
                // its message or "下单失败".
                if (it is ApiException && it.code == 401) onRequireLogin() else toast(context, it.message ?: "下单失败")
            }
        }
    }
}
