package com.caldavia.sucha.ui.vip

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.VipItem
import com.caldavia.sucha.core.wechat.WeChatPay
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.findActivity
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.query.VipUpgradeSheet
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanSoft
import com.caldavia.sucha.ui.theme.SuchaDivider
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 会员中心：当前会员状态、会员 / 高级会员套餐、权益对比，选择支付方式后开通；底部为《会员服务协议》。
 * 支付宝结果由 [vipAlipayPay] 处理，微信结果经 [WeChatPay.events] 由 [VipPayCollector] 处理。
 */
@Composable
fun VipScreen(onBack: () -> Unit, onLogin: () -> Unit, onOpenAgreement: () -> Unit) {
    StatusBarAppearance(true)
    val vm: VipViewModel = viewModel()
    val state by vm.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // 1 = 支付宝, 0 = 微信 (the payType payVipOrder takes); the first open channel is the default.
    var payType by remember { mutableIntStateOf(-1) }
    // A primary member (isVip == 1) first sees the upgrade-by-difference sheet; closing it or
    // choosing the full senior plans puts it away for this visit.
    var showUpgrade by remember { mutableStateOf(true) }
    val aliOpen = state.payType.isAliPay == "1"
    val wxOpen = state.payType.isWxPay == "1"
    val chosenPay = when {
        payType == 1 && aliOpen || payType == 0 && wxOpen -> payType
        aliOpen -> 1
        wxOpen -> 0
        else -> -1
    }

    LaunchedEffect(Unit) { WeChatPay.events.collect(VipPayCollector(context, vm)) }

    fun pay() {
        if (!Session.isLoggedIn) { onLogin(); return }
        if (chosenPay < 0) { toast(context, "支付通道未开启，请联系客服"); return }
        val activity = findActivity(context) ?: run { toast(context, "支付环境异常"); return }
        vm.createAndPay(
            payType = chosenPay,
            onOrderInfo = { info ->
                if (chosenPay == 1) {
                    val orderStr = runCatching { info.jsonObject["data"]!!.jsonPrimitive.content }.getOrDefault("")
                    if (orderStr.isEmpty()) toast(context, "支付参数为空，请联系客服")
                    else scope.launch { vipAlipayPay(activity, orderStr, context, vm) }
                } else {
                    WeChatPay.pay(context, runCatching { info.jsonObject }.getOrNull())?.let { toast(context, it) }
                }
            },
            onMessage = { toast(context, it) },
        )
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().height(52.dp).padding(start = 6.dp, end = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onBack), contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = SuchaText)
                }
                Text("会员中心", color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Spacer(Modifier.height(2.dp))
                VipStatusCard(state, onLogin)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    VipTypeTab("会员", state.vipType == 1) { vm.selectVipType(1) }
                    VipTypeTab("高级会员", state.vipType == 2) { vm.selectVipType(2) }
                }
                when {
                    state.loadingList -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(Modifier.size(28.dp), color = SuchaCyan, strokeWidth = 2.5.dp)
                    }
                    state.errorMessage != null -> SuchaCard(accent = SuchaRed, onClick = { vm.clearError(); vm.loadVipList(state.vipType) }) {
                        Text(state.errorMessage.orEmpty(), color = SuchaRed, fontSize = 13.sp)
                        Text("点击重试", color = SuchaSubText, fontSize = 12.sp)
                    }
                    state.vipList.isEmpty() -> Text("暂无可开通的套餐", color = SuchaGrayText, fontSize = 13.sp)
                    else -> state.vipList.forEach { item ->
                        VipPlanRow(item, selected = item.id == state.selected?.id) { vm.selectItem(item) }
                    }
                }
                if (state.tip.isNotBlank()) Text(state.tip, color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp)
                if (state.members.isNotEmpty()) VipMembersTable(state)
                SuchaCard(padding = 14.dp) {
                    Text("支付方式", color = SuchaSubText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    if (!aliOpen && !wxOpen) Text("支付通道未开启，请联系客服", color = SuchaRed, fontSize = 12.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        if (aliOpen) VipTypeTab("支付宝", chosenPay == 1) { payType = 1 }
                        if (wxOpen) VipTypeTab("微信支付", chosenPay == 0) { payType = 0 }
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
            Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 12.dp)) {
                GradientButton(
                    text = state.selected?.let { "立即开通 ¥${it.currentPrice.ifBlank { it.price }}" } ?: "立即开通",
                    enabled = state.selected != null && !state.busy,
                    loading = state.busy,
                    onClick = { pay() },
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    Text("开通即表示同意", color = SuchaGrayText, fontSize = 11.sp)
                    Text("《会员服务协议》", color = SuchaCyan, fontSize = 11.sp, modifier = Modifier.clickable(onClick = onOpenAgreement))
                }
            }
        }
        if (state.isVip == 1 && showUpgrade) VipUpgradeSheet(
            endTimeD = state.user?.endTimeD.orEmpty(),
            onUpgrade = { showUpgrade = false; vm.selectVipType(2) },
            onClose = { showUpgrade = false },
            onPaid = { vm.loadUser() },
        )
    }
}

@Composable
private fun VipStatusCard(state: VipUiState, onLogin: () -> Unit) {
    SuchaCard(accent = SuchaGold, highlight = state.isVip > 0) {
        val user = state.user
        when {
            !Session.isLoggedIn -> {
                Text("登录后开通会员", color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text("去登录", color = SuchaCyan, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onLogin))
            }
            state.isVip > 0 -> {
                Text(if (state.hasHigh) "高级会员" else "会员", color = SuchaGold, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text("有效期至 ${user?.endTimeD.orEmpty()}", color = SuchaSubText, fontSize = 12.sp)
            }
            else -> {
                Text("您还不是会员", color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(user?.phoneNumber.orEmpty().ifBlank { "开通会员，解锁全部查询与定位功能" }, color = SuchaSubText, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun VipTypeTab(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        label, color = if (selected) SuchaCyan else SuchaSubText, fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) SuchaCyanSoft else androidx.compose.ui.graphics.Color.Transparent)
            .border(if (selected) 1.dp else 0.7.dp, if (selected) SuchaCyan else SuchaDivider, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 7.dp),
    )
}

@Composable
private fun VipPlanRow(item: VipItem, selected: Boolean, onClick: () -> Unit) {
    SuchaCard(accent = if (selected) SuchaGold else SuchaCyan, highlight = selected, padding = 14.dp, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.title, color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                if (item.dayPrice.isNotBlank()) Text("每天仅 ¥${item.dayPrice}", color = SuchaGrayText, fontSize = 11.sp)
            }
            if (item.price.isNotBlank() && item.price != item.currentPrice) {
                Text("¥${item.price}", color = SuchaGrayText, fontSize = 11.sp, textDecoration = TextDecoration.LineThrough)
                Spacer(Modifier.width(6.dp))
            }
            Text("¥${item.currentPrice.ifBlank { item.price }}", color = SuchaGold, fontSize = 18.sp, fontWeight = FontWeight.Black)
        }
    }
}

@Composable
private fun VipMembersTable(state: VipUiState) {
    SuchaCard(padding = 12.dp) {
        Text("会员权益", color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        val header = listOf("查询项目", "普通用户", "会员", "高级会员")
        (listOf(header) + state.members.map { listOf(it.queryProject, it.vip0, it.vip1, it.vip2) }).forEachIndexed { i, cells ->
            Row(Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
                cells.forEachIndexed { c, text ->
                    Text(
                        text, modifier = Modifier.weight(if (c == 0) 1.6f else 1f),
                        color = if (i == 0) SuchaGrayText else SuchaText, fontSize = if (i == 0) 11.sp else 12.sp,
                    )
                }
            }
        }
    }
}
