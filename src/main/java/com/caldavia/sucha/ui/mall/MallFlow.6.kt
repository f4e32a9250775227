package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.toast
import kotlinx.coroutines.launch

@Composable
fun CreateOrderScreen(onBack: () -> Unit, onOpenAddress: () -> Unit, onOrderCreated: (String) -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val selectedAddress by MallDraft.addressFlow.collectAsState()
    // Payment type starts as "1" until PaySelectPanel reports a choice; the state object itself is
    // handed to submitOrder, so it reads the value current at submit time.
    val payType = remember { mutableStateOf("1") }
    val busy = remember { mutableStateOf(false) }

    // 进入下单页即取"默认地址"（只拉一次）：已在地址簿里选过（MallDraft 非空）就保留用户选择，
    // 否则拉一次地址列表用默认地址预填，没默认就用第一条。
    val addressesLoaded = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // The flag is set before any check, so the address fetch is never attempted twice while
        // this screen stays in composition, even when the draft already has an address.
        if (addressesLoaded.value) return@LaunchedEffect
        addressesLoaded.value = true
        // An address already chosen in the address book (MallDraft non-null) wins over the server
        // default.
        if (MallDraft.addressFlow.value != null) return@LaunchedEffect
        // Failures of both the request and unwrap are swallowed; the address then stays empty and
        // the user must pick one, which the submit button enforces.
        runCatching { Api.service.userAddressList() }
            .onSuccess { env ->
                runCatching { env.unwrap() }
                    .onSuccess { addrs ->
                        val pick = addrs?.firstOrNull { it.isDefaultAddress() } ?: addrs?.firstOrNull()
                        if (pick != null) MallDraft.addressFlow.value = pick
                    }
            }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        MallBackdrop()
        Column(Modifier.fillMaxSize()) {
            MallHudTopBar(title = "确认订单", code = "CHECK.CONSOLE", onBack = onBack)
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)
            ) {
                MallEnter(0) {
                    // ── 收货地址 ──
                    MallShardPanel(
                        title = "收货地址", code = "ADDRESS.PROFILE",
                        modifier = Modifier.fillMaxWidth(),
                        pad = 14.dp
                    ) {
                        MallCtaRow(onClick = onOpenAddress) {
                            // Copied to a local so the smart cast to non-null holds inside the
                            // else branch.
                            val a = selectedAddress
                            if (a == null) Text("选择收货地址", color = SBFaint, fontSize = 13.sp)
                            else Column {
                                Text("${a.consignee}  ${a.mobile}", color = SBText, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Spacer(Modifier.height(4.dp))
                                Text(a.cityName(), color = SBMute, fontSize = 11.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                Text(a.detail(), color = SBMute, fontSize = 11.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }

                    // ── 订单商品 ──
                    MallOrderProductRows()

                    PaySelectPanel(onPayTypeChange = {payType.value = it})

                    InvoiceCouponPanel(onCouponPick = {})

                    PriceDetailRows()
                }
            }
            MallBottomBar {
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(4.dp).clip(CircleShape).background(SBCyan))
                        Spacer(Modifier.width(5.dp))
                        Text("实付", color = SBFaint, fontSize = 11.sp)
                    }
                    Spacer(Modifier.height(2.dp))
                    MallAnimatedPrice(MallDraft.total().toFloat(), fontSize = 22f, color = SBCyan)
                }
                // On click, the address is read from the flow at click time rather than from the
                // collected state. busy is set before launching to disable the button against
                // double submission; nothing here clears it, only submitOrder receives it.
                MallNeonButton(
                    if (busy.value) "提交中…" else "提交订单",
                    modifier = Modifier.width(130.dp),
                    enabled = !busy.value, brush = brandBrush,
                    onClick = {
                        val addr = MallDraft.addressFlow.value
                        if (addr == null) { toast(context, "请选择收货地址"); return@MallNeonButton }
                        busy.value = true
                        scope.launch { submitOrder(addr, context, onOrderCreated, payType, busy)}
                    }
                )
            }
        }
    }
}
