/*
 * Shows a modal panel where a member can pay a price difference to upgrade, but only within a
 * 24-hour window whose start time is saved in SharedPreferences. On first show and on each retry,
 * one effect loads the first plan from vipList and then the enabled pay channels from payType into
 * remembered state. A second effect feeds WeChat payment events to PaymentResultCollector, and a
 * third updates the remaining window time once a second. Prices, the button label and the enabled
 * flag are all worked out again from that state on every recomposition. The one action button then
 * either asks for a fresh purchase after expiry, reloads when no plan arrived, or launches payVip
 * with the chosen channel; payVip and the collector both receive the shared paying flag.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.PayTypeData
import com.caldavia.sucha.core.net.PlatformBody
import com.caldavia.sucha.core.net.VipItem
import com.caldavia.sucha.core.net.VipListBody
import com.caldavia.sucha.core.net.VipListData
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.core.wechat.WeChatPay
import com.caldavia.sucha.ui.common.findActivity
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.hudDepth
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 会员页 · 补差价升级弹窗：点面板外、✕ 或「暂不升级」关闭，面板内点击不穿透。
 *
 * @param endTimeD 套餐到期时间（"yyyy-MM-dd HH:mm:ss"）。
 * @param onClose 关闭补差价弹窗。
 */
@Composable
fun VipUpgradeSheet(
    endTimeD: String,
    onUpgrade: () -> Unit,
    onClose: () -> Unit,
    onPaid: () -> Unit = {},
) {
    // Starts as true, so the first frame shows the spinner and a disabled button before any
    // response arrives; the loading effect sets it to true again on every retry.
    val loading = remember { mutableStateOf(true) }
    // Holds only the first item of the returned list. It stays null when the list is empty, the
    // data is null or the first load fails, and a null plan turns the main button into a reload
    // action.
    val plan = remember { mutableStateOf<VipItem?>(null) }
    // The list-level tip, shown only when the plan has no non-blank currVipTip of its own; on
    // failure it carries the retry hint instead.
    val loadTip = remember { mutableStateOf("") }
    val context = LocalContext.current
    // 补差价 24 小时窗口：首次打开锚定一次开始时间（持久化，跨会话不重置）；
    // 倒计时 / 到期判定以此为准。
    val windowStart = remember { mutableLongStateOf(loadUpgradeWindowStart(context)) }
    // Starts at 0 and is filled in by the ticking effect below, which is the only writer.
    val remainMs = remember { mutableLongStateOf(0L) }
    val paying = remember { mutableStateOf(false) }
    // Used only as the key of the loading effect: increasing it restarts that effect, so both
    // requests run again.
    val retry = remember { mutableIntStateOf(0) }
    // 支付通道（payType 动态）与当前选中的支付方式：1=支付宝 2=微信。
    val aliEnabled = remember { mutableStateOf(false) }
    // Together with aliEnabled, decides which pay-method row is shown and whether the button can
    // pay at all.
    val wxEnabled = remember { mutableStateOf(false) }
    // Holds the user's choice, but the real channel is only decided at tap time in onAction, which
    // also checks that Alipay is enabled.
    val payMethod = remember { mutableStateOf(1) }
    val scope = rememberCoroutineScope()

    // The two requests run one after the other. loading is cleared before payType is asked, so for
    // a moment the button can be enabled while both channel flags still hold their old values,
    // which are false on first open.
    LaunchedEffect(retry.intValue) {
        loading.value = true
        // runCatching catches network and unwrap exceptions and passes them to onFailure, so a
        // failed request never crashes the composition.
        runCatching { Api.service.vipList(VipListBody(2)).unwrap() }
            .onSuccess { d: VipListData? ->
                plan.value = d?.list?.firstOrNull()
                loadTip.value = d?.tip ?: ""
            }
            .onFailure {
                // plan is left as it was, so on first open it stays null and the button shows the
                // reload label; tapping it increases retry.
                loadTip.value = "差价获取失败，点击按钮重试"
            }
        loading.value = false
        // 动态获取支付通道（payType）。
        runCatching { Api.service.payType(PlatformBody()).unwrap() }
            .onSuccess { d: PayTypeData? ->
                aliEnabled.value = d?.isAliPay == "1"
                wxEnabled.value = d?.isWxPay == "1"
                // 默认选支付宝：仅当支付宝未开而微信可用时回落到微信。
                payMethod.value = if (aliEnabled.value || !wxEnabled.value) 1 else 2
            }
    }

    // 监听微信支付回调结果。
    LaunchedEffect(Unit) {
        // Collects for the sheet's whole lifetime. PaymentResultCollector is what resets paying
        // for WeChat results.
        WeChatPay.events.collect(PaymentResultCollector(scope, context, onPaid, paying))
    }

    // 每秒刷新窗口剩余时间（开始时间 + 24 小时 − 当前时间，不小于 0）。
    LaunchedEffect(Unit) {
        // Runs until the effect leaves composition, which cancels delay. Each pass works out the
        // time from the wall clock instead of counting down, so late ticks do not add up to drift.
        while (true) {
            // Example: if the window opened 23h 59m 50s ago, 86,400,000 minus 86,390,000 gives
            // 10,000 ms. Once the sum goes below zero it is held at 0.
            remainMs.longValue = (windowStart.longValue + 86_400_000L - System.currentTimeMillis()).coerceAtLeast(0L)
            delay(1000L)
        }
    }

    // Read again on every one-second recomposition; once it is true, it takes priority in both the
    // button label and the tap action.
    val expired = remainMs.longValue <= 0L

    // 价格取值：当前价优先，依次回落折扣价 / 原价；差价缺失时按当前价。
    val resolvedPlan = plan.value
    // Example: currentPrice "", discountPrice "198", price "298" gives 198. If all three are
    // missing, or there is no plan, the result is "" and fmt shows "--".
    val currentPrice = resolvedPlan?.currentPrice?.takeIf { it.isNotBlank() }
        ?: resolvedPlan?.discountPrice?.takeIf { it.isNotBlank() }
        ?: resolvedPlan?.price ?: ""
    // The struck-through price is discountPrice only when it is non-blank and differs from the
    // price worked out above. With currentPrice "98" and discountPrice "198", "198" is struck
    // through; if discountPrice was itself the fallback, nothing is shown.
    val originalPrice = (resolvedPlan?.discountPrice ?: "").let { if (it.isNotBlank() && it != currentPrice) it else "" }
    // With no diffPrice, the full current price is charged as the difference.
    val diffPrice = resolvedPlan?.diffPrice?.takeIf { it.isNotBlank() } ?: currentPrice
    val packageName = resolvedPlan?.title?.takeIf { it.isNotBlank() } ?: "高级会员年卡"
    // This gates the clickable on the main button, so none of the onAction branches can run while
    // loading or while a payment is in progress.
    val actionEnabled = !loading.value && !paying.value
    // The amount appears beside the label only when a payment could actually start now: the window
    // is open, the button is idle, a plan exists and at least one channel is on.
    val bottomPriceText = if (!expired && actionEnabled && resolvedPlan != null && (aliEnabled.value || wxEnabled.value)) "¥${fmt(diffPrice)}" else ""

    // The first true branch wins, so an expired window hides every other state, and a missing
    // channel hides a missing plan.
    val buttonText = when {
        expired -> "补差价已结束 · 重新开通高级会员"
        loading.value -> "价格加载中…"
        paying.value -> if (payMethod.value == 2) "正在唤起微信…" else "正在唤起支付宝…"
        !aliEnabled.value && !wxEnabled.value -> "支付通道未开启"
        resolvedPlan == null -> "重新获取差价"
        else -> "立即补差升级"
    }
    // Only reached through the enabled button, so loading and paying are already false here.
    val onAction = {
        when {
            expired -> onUpgrade()
            // Increasing the counter restarts the loading effect, which reloads both the plan and
            // the pay channels.
            resolvedPlan == null -> retry.intValue++
            else -> {
                // An Activity is required because payVip takes it as an argument; without one, no
                // payment starts and paying stays false.
                val a = findActivity(context)
                if (a == null) {
                    toast(context, "支付环境异常")
                } else if (!aliEnabled.value && !wxEnabled.value) {
                    toast(context, "支付通道未开启，请联系客服")
                } else {
                    // 支付宝通道开且选中支付宝 → 1（支付宝）；其余 → 2（微信）
                    val channel = if (aliEnabled.value && payMethod.value == 1) 1 else 2
                    // paying is set before the launch so actionEnabled turns false on this same
                    // tap, and the disabled button cannot start a second payment while payVip
                    // is still pending.
                    paying.value = true
                    // The coroutine belongs to this composition, so closing the sheet cancels
                    // payVip.
                    scope.launch { payVip(resolvedPlan, channel, a, context, onPaid, paying) }
                }
            }
        }
    }

    // 切角面板：右上角与左下角切角。
    val panelShape = CutCornerShape(topEnd = 22.dp, bottomStart = 22.dp)
    // 蒙层：半透明遮罩，点击关闭。
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x8C061526))
            .clickable(onClick = onClose),
        contentAlignment = Alignment.Center,
    ) {
        // The panel sits inside the dimmed backdrop, and the outer padding keeps 20.dp of backdrop
        // visible on each side.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clickable(enabled = false) {}
                .hudDepth(panelShape, SuchaGold, 22.dp, showCorners = true, cornerLength = 12.dp, cornerInset = 9.dp, cornerColor = Color(0x80E0B45C))
                .padding(horizontal = 18.dp, vertical = 15.dp),
        ) {
            // 顶部条：金点 + 状态码 + ✕ 关闭
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(5.dp)
                        .clip(CircleShape)
                        .background(SuchaGold),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "VIP.UPGRADE // PRORATE",
                    color = SuchaCyanDeep.copy(alpha = 0.85f),
                    fontSize = 8.5.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.1.sp,
                )
                // The weighted spacer pushes the close button to the far end of the header row.
                Spacer(Modifier.weight(1f))
                // A second way to close, calling the same onClose as the backdrop and the
                // secondary button.
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(Color(0x0D0B1F33))
                        .clickable { onClose() },
                    contentAlignment = Alignment.Center,
                ) { Text(text = "✕", color = SuchaGrayText, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
            }
            Spacer(Modifier.height(12.dp))

            // 标题区：标题 + 副标题
            Text(
                text = "升级高级会员 · 补差价",
                color = SuchaText,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
            )
            Spacer(Modifier.height(5.dp))
            Text(
                text = "开通初级会员后 24 小时内可补差价升级",
                color = SuchaSubText,
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
            Spacer(Modifier.height(12.dp))

            // 24 小时倒计时条
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(13.dp))
                    .background(Brush.horizontalGradient(listOf(Color(0xFFFFF8E6), Color(0xFFFFF1D2))))
                    .border(0.9.dp, SuchaGold.copy(alpha = 0.45f), RoundedCornerShape(13.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = if (expired) "补差价窗口已结束" else "补差价剩余时间",
                        color = Color(0xFF8A6A1F),
                        fontSize = 11.sp,
                    )
                    Spacer(Modifier.height(3.dp))
                    // The expired branch shows a fixed zero time instead of formatting remainMs.
                    Text(
                        text = if (expired) "00:00:00" else formatRemain24(remainMs.longValue),
                        color = Color(0xFF7A5200),
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 0.5.sp,
                    )
                }
                // The badge text changes together with the countdown label when the window ends.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Color(0x1AE0B45C))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = if (expired) "已结束" else "限时 24 小时",
                        color = Color(0xFF8A6A1F),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))

            // 套餐卡（动态价；加载中显示进度圈）
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(13.dp))
                    .background(Color(0xFFF7FBFF))
                    .border(0.8.dp, SuchaCyanDeep.copy(alpha = 0.14f), RoundedCornerShape(13.dp))
                    .padding(horizontal = 12.dp, vertical = 11.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = packageName, color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.width(6.dp))
                    // 划线原价（与当前价相同时不显示）
                    if (originalPrice.isNotBlank() && currentPrice != originalPrice) {
                        Text(
                            text = "¥${fmt(originalPrice)}",
                            color = SuchaGrayText,
                            fontSize = 11.sp,
                            textDecoration = TextDecoration.LineThrough,
                        )
                    }
                    Spacer(Modifier.weight(1f))
                    // 当前总价（加载中显示进度圈）
                    if (loading.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            color = SuchaGold,
                            strokeWidth = 1.6.dp,
                        )
                    } else {
                        Text(text = "¥${fmt(currentPrice)}", color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                    Text(text = "应补差价", color = SuchaGrayText, fontSize = 11.5.sp)
                    Spacer(Modifier.weight(1f))
                    Text(text = "¥", color = SuchaGold, fontSize = 16.sp, fontWeight = FontWeight.Black)
                    // Shows "…" while loading; after a failed load with no plan, fmt turns the
                    // empty value into "--".
                    Text(
                        text = if (loading.value) "…" else fmt(diffPrice),
                        color = SuchaGold,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 0.5.sp,
                    )
                }
                // 提示：套餐级 currVipTip 优先，回落列表 tip
                val tip = plan.value?.currVipTip?.takeIf { it.isNotBlank() } ?: loadTip.value
                if (tip.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(text = tip, color = SuchaSubText, fontSize = 10.5.sp, lineHeight = 15.sp)
                }
            }
            Spacer(Modifier.height(10.dp))

            // 权益三行
            Column(Modifier.fillMaxWidth()) {
                UpgradeBullet("无需对方注册、下载、安装，直接查询")
                UpgradeBullet("24 小时内补差价升级，立即生效")
                UpgradeBullet("超过 24 小时无法补差价，只能重新开通高级会员")
            }
            Spacer(Modifier.height(10.dp))

            // 支付方式：双通道可选，单通道静态标注，均未开启时提示
            if (aliEnabled.value && wxEnabled.value) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "支付方式", color = SuchaGrayText, fontSize = 11.5.sp)
                    Spacer(Modifier.width(10.dp))
                    PayMethodChip("支付宝", payMethod.value == 1) { payMethod.value = 1 }
                    Spacer(Modifier.width(8.dp))
                    PayMethodChip("微信支付", payMethod.value == 2) { payMethod.value = 2 }
                }
            } else if (aliEnabled.value) {
                PayMethodStatic("支付方式：支付宝（默认）")
            } else if (wxEnabled.value) {
                PayMethodStatic("支付方式：微信支付（默认）")
            } else if (!loading.value) {
                Text(text = "支付通道未开启，请联系客服", color = Color(0xFFB01E2C), fontSize = 11.5.sp)
            }
            Spacer(Modifier.height(13.dp))

            // 主按钮：金色渐变胶囊，可支付时并排显示差价
            val ctaShape = RoundedCornerShape(50)
            // The gradient capsule is always drawn; only its clickable follows actionEnabled, so
            // the disabled state shows through the label text.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .clip(ctaShape)
                    .background(Brush.horizontalGradient(listOf(Color(0xFFC99A2E), Color(0xFFE8C27E))))
                    .clickable(enabled = actionEnabled) { onAction() },
                contentAlignment = Alignment.Center,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = buttonText, modifier = Modifier.weight(1f), color = Color(0xFF3A2906), fontSize = 15.5.sp, fontWeight = FontWeight.Black)
                    // Empty whenever paying is not possible, so the price sits beside the label
                    // only in the payable state.
                    if (bottomPriceText.isNotBlank()) {
                        Text(text = bottomPriceText, color = Color(0xFF3A2906), fontSize = 17.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                        Spacer(Modifier.width(8.dp))
                    }
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(Color(0x26FFFFFF))
                            .border(0.9.dp, Color(0x66FFFFFF), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) { Text(text = "›", color = Color(0xFF3A2906), fontSize = 20.sp, fontWeight = FontWeight.Black) }
                }
            }
            Spacer(Modifier.height(8.dp))

            // 次按钮：暂不升级，关闭弹窗
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clickable { onClose() },
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "暂不升级", color = SuchaGrayText, fontSize = 12.5.sp)
            }
        }
    }
}

/**
 * A plain label used when only one channel is enabled and there is nothing to choose.
 */
@Composable
private fun PayMethodStatic(text: String) {
    Text(text = text, color = SuchaGrayText, fontSize = 11.5.sp)
}

// 支付方式单选胶囊：选中 = 金填充 + 金描边，未选 = 浅底细边。
@Composable
private fun PayMethodChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(50)
    // Selection is passed in by the caller; the chip only reports taps, so payMethod stays the
    // single source of truth.
    Box(
        modifier = Modifier
            .clip(shape)
            .background(if (selected) SuchaGold.copy(alpha = 0.18f) else Color(0xFFF7FBFF))
            .border(if (selected) 1.1.dp else 0.8.dp, if (selected) SuchaGold.copy(alpha = 0.65f) else Color(0x1A0B1F33), shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
    ) { Text(text = label, color = if (selected) Color(0xFF8A6A1F) else SuchaSubText, fontSize = 12.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal) }
}

/**
 * One benefit line: a gold dot aligned to the top of text that can wrap.
 */
@Composable
private fun UpgradeBullet(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(text = "·", color = SuchaGold, fontSize = 13.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.width(6.dp))
        Text(text = text, color = SuchaSubText, fontSize = 11.5.sp, lineHeight = 16.sp)
    }
}

/** 价格格式化：去尾随 ".0" / ".00"（避免显示 5.0）；空值显示 "--"。 */
private fun fmt(raw: String): String {
    // Trims first, so an input made only of whitespace also shows "--".
    val s = raw.trim()
    if (s.isEmpty()) return "--"
    // The shorter suffix is removed first: "5.0" becomes "5"; "5.00" does not end in ".0", so the
    // second call turns it into "5"; "5.50" and "10" are left unchanged.
    return s.removeSuffix(".0").removeSuffix(".00")
}

// 补差价 24 小时窗口开始时间戳（独立 prefs，首次打开锚定；跨会话持久，不与套餐到期绑定）。
private const val PREF_UPGRADE = "vip_upgrade_window"
/**
 * The key under which the window start, in epoch milliseconds, is stored in the preferences file
 * above.
 */
private const val KEY_UPGRADE_START = "upgrade_window_start"

/** 读持久化的窗口开始时间戳；缺失则以当前时刻锚定并写回（锚点不可被重启刷新）。 */
private fun loadUpgradeWindowStart(context: Context): Long {
    // Uses a separate private preferences file, so clearing other app settings elsewhere does not
    // affect this key.
    val sp = context.getSharedPreferences(PREF_UPGRADE, Context.MODE_PRIVATE)
    val saved = sp.getLong(KEY_UPGRADE_START, 0L)
    // Any positive stored value is returned as it is, so reopening the panel or restarting the app
    // never moves the window; 0 is the default for a missing key.
    if (saved > 0L) return saved
    val now = System.currentTimeMillis()
    // apply writes to disk in the background; the value returned here is used right away, whether
    // or not the write has finished.
    sp.edit().putLong(KEY_UPGRADE_START, now).apply()
    return now
}

/** 24 小时窗口剩余（毫秒 → HH:mm:ss）。 */
private fun formatRemain24(ms: Long): String {
    // Example: 3,725,999 ms becomes 3725 s, giving 01:02:05. Leftover milliseconds are dropped, so
    // the display never shows more time than remains.
    val total = ms / 1000
    val h = total / 3600
    val min = (total % 3600) / 60
    val s = total % 60
    return "%02d:%02d:%02d".format(h, min, s)
}

/** 剩余毫秒（0 = 已到期）。endTimeD 为空或解析失败按已到期处理。 */
private fun remainingMs(endTimeD: String): Long {
    if (endTimeD.isBlank()) return 0
    return runCatching {
        val d = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endTimeD)
        ((d?.time ?: 0) - System.currentTimeMillis()).coerceAtLeast(0)
    }.getOrDefault(0)
}

/** 剩余 → "N天 HH:mm:ss"（不足一天时天数 0）。 */
private fun formatRemain(ms: Long): String {
    val total = ms / 1000
    val d = total / 86400
    val h = (total % 86400) / 3600
    val min = (total % 3600) / 60
    val s = total % 60
    return "${d}天 %02d:%02d:%02d".format(h, min, s)
}
