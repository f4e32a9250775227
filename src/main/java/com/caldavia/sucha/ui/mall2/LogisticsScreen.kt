/*
 * Shows the logistics of one order. The screen asks a view model to load by order number, collects
 * its ui, loading and error flows, and picks one of three bodies. While loading, a loading panel
 * fills the space, and a non-blank error shows a retry panel. Otherwise a scrolling column shows a
 * summary card with a copy pill, then either the trace timeline or an empty card, above a fixed
 * bottom bar. Every reload path, including retry, refresh and a change of orderSn, calls the same
 * vm.load(orderSn).
 */
package com.caldavia.sucha.ui.mall2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.mall.MallBackdrop
import com.caldavia.sucha.ui.mall.MallBottomBar
import com.caldavia.sucha.ui.mall.MallEmpty
import com.caldavia.sucha.ui.mall.MallEnter
import com.caldavia.sucha.ui.mall.MallGlassIconButton
import com.caldavia.sucha.ui.mall.MallHudCard
import com.caldavia.sucha.ui.mall.MallHudTopBar
import com.caldavia.sucha.ui.mall.MallLoading
import com.caldavia.sucha.ui.mall.MallNeonButton
import com.caldavia.sucha.ui.mall.MallOutlineButton
import com.caldavia.sucha.ui.mall.MallSectionCard
import com.caldavia.sucha.ui.mall.MallTextPill
import com.caldavia.sucha.ui.mall.GlassField
import com.caldavia.sucha.ui.mall.SBCyan
import com.caldavia.sucha.ui.mall.SBFaint
import com.caldavia.sucha.ui.mall.SBSub
import com.caldavia.sucha.ui.mall.SBText
import com.caldavia.sucha.ui.mall.BrandBrush
import com.caldavia.sucha.ui.tech.MonoText

// Turns "yyyy-MM-dd HH:mm..." into "yyyy年MM月dd日 HH:mm..."; anything else is returned unchanged.
internal fun formatTraceTime(raw: String): String {
    // Blank input, including whitespace only, yields an empty string rather than the input itself.
    if (raw.isBlank()) return ""
    if (!raw.contains("-")) return raw
    val parts = raw.split(" ")
    // Only the first two space-separated pieces are used, so "a-b-c d e" becomes "a年b月c日 d" and
    // the rest is dropped. Input with a dash but no space is returned as is.
    if (parts.size < 2) return raw
    val date = parts[0].split("-")
    // The date part must split into exactly three pieces on dashes, so "a-b d" fails here and
    // comes back unchanged.
    if (date.size != 3) return raw
    return "${date[0]}年${date[1]}月${date[2]}日 ${parts[1]}"
}

/**
 * Copies text to the system clipboard and shows a confirmation toast. Blank text is ignored, with
 * no toast.
 */
internal fun mall2CopyText(context: Context, text: String) {
    if (text.isBlank()) return
    // runCatching swallows any exception from the clipboard or the toast, so a failed copy is
    // silent. If the service lookup returns null, the clip is skipped but the toast still shows.
    runCatching {
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        clipboard?.setPrimaryClip(ClipData.newPlainText("sucha", text))
        toast(context, "已复制")
    }
}

@Composable
fun Mall2LogisticsScreen(orderSn: String, onBack: () -> Unit, onOpenKefu: () -> Unit) {
    StatusBarAppearance(true)
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so its flows and
    // loaded data outlive recomposition.
    val vm: Mall2LogisticsViewModel = viewModel()
    val ui by vm.ui.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()

    // Keyed on orderSn, so load runs on first composition and again only when the order number
    // changes, not on every recomposition.
    LaunchedEffect(orderSn) { vm.load(orderSn) }

    Box(Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(Modifier.fillMaxSize()) {
            MallHudTopBar(
                title = "物流信息",
                code = "LOGISTICS.TRACE",
                onBack = onBack,
                trailing = { MallGlassIconButton("static/shangcheng/kefu.png") { onOpenKefu() } }
            )
            // loading is checked before error, so while loading is true the error panel stays
            // hidden even if error is non-blank. The bottom bar exists only in the else branch.
            when {
                // weight(1f) makes each body take the height left under the top bar in the outer
                // Column.
                loading -> Box(Modifier.weight(1f)) { MallLoading("正在获取物流信息…") }
                error.isNotBlank() -> Box(Modifier.weight(1f)) {
                    MallEmpty("物流信息加载失败", error, "static/tech/round/mine/daishouhuo.png", "重新加载", { vm.load(orderSn) })
                }
                else -> {
                    // ui is a delegated property, which Kotlin cannot smart-cast. This local copy
                    // lets the null check further down narrow data to non-null.
                    val data = ui
                    Column(
                        Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 18.dp)
                    ) {
                        MallEnter(0) {
                            Column {
                                Spacer(Modifier.height(8.dp))
                                MallHudCard(
                                    shape = RoundedCornerShape(20.dp),
                                    padding = 18.dp,
                                    glow = true
                                ) {
                                    // A null company and a blank one both fall back to the
                                    // placeholder, and the tracking number below works the same
                                    // way.
                                    val title = data?.expressName?.ifBlank { "物流服务" } ?: "物流服务"
                                    val code = data?.expressNo?.ifBlank { "等待服务器返回单号" } ?: "等待服务器返回单号"
                                    // The logistics reply carries no order number or status of its own.
                                    val shownOrderSn = orderSn
                                    val status = "待查询"

                                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                        Box(
                                            Modifier
                                                .size(50.dp)
                                                .clip(RoundedCornerShape(14.dp))
                                                .background(Brush.linearGradient(listOf(SBCyan.copy(alpha = 0.26f), SBCyan.copy(alpha = 0.12f)))),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Text("运", color = SBCyan, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                                        }
                                        Spacer(Modifier.width(11.dp))
                                        Column(Modifier.weight(1f)) {
                                            Text(title, color = SBText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                            Spacer(Modifier.height(4.dp))
                                            MonoText("运单号：$code", SBFaint, 11f, FontWeight.Medium)
                                            Text("订单号：$shownOrderSn", color = SBFaint, fontSize = 10.5.sp)
                                        }
                                        MallTextPill(status, active = true) {
                                            // Uses the raw company and number rather than the
                                            // placeholders above, so missing values copy as empty
                                            // text. trim() removes only outer spaces, and inner
                                            // double spaces can remain.
                                            val text = "$status ${data?.expressName.orEmpty()} 运单号：${data?.expressNo.orEmpty()} 订单号：$shownOrderSn".trim()
                                            mall2CopyText(context, text)
                                        }
                                    }

                                    Spacer(Modifier.height(12.dp))
                                    Text("正在整理最新物流轨迹", color = SBSub, fontSize = 12.5.sp, lineHeight = 18.sp)
                                }
                                Spacer(Modifier.height(12.dp))
                                // Null data and an empty trace list both take the empty-card
                                // branch.
                                if (data != null && data.traces.isNotEmpty()) {
                                    MallSectionCard("", "物流轨迹") {
                                        // Row 0, the latest trace, is highlighted.
                                        data.traces.forEachIndexed { index, trace ->
                                            LogisticsTraceRow(
                                                trace = trace,
                                                isCurrent = index == 0,
                                                isLast = index == data.traces.lastIndex
                                            )
                                        }
                                    }
                                } else {
                                    // The empty card shows the reply's notice when it is
                                    // non-blank, else the default text. Its retry calls the same
                                    // load as the refresh button.
                                    LogisticsEmptyCard(data?.notice.orEmpty().ifBlank { "暂无物流信息" }) { vm.load(orderSn) }
                                }
                                Spacer(Modifier.height(22.dp))
                            }
                        }
                    }
                    // Sits after the weighted scrolling column in the outer Column, so the bar
                    // stays pinned at the bottom while the traces scroll.
                    MallBottomBar {
                        MallOutlineButton("联系客服", Modifier.width(120.dp), onClick = onOpenKefu)
                        // The weighted spacer pushes the refresh button to the right edge.
                        Spacer(Modifier.weight(1f))
                        MallNeonButton("刷新物流", Modifier.width(150.dp), brush = BrandBrush) { vm.load(orderSn) }
                    }
                }
            }
        }
    }
}

/**
 * Draws one timeline entry, with a 24dp rail holding a dot and a connector on the left, and the
 * trace text plus an optional time on the right.
 */
@Composable
internal fun LogisticsTraceRow(trace: Mall2LogisticsTrace, isCurrent: Boolean, isLast: Boolean) {
    val accent = if (isCurrent) SBCyan else SBFaint.copy(alpha = 0.55f)
    // IntrinsicSize.Min makes the row as tall as its text column. The rail's fillMaxHeight then
    // matches that height, and the connector's weight stretches to the row's bottom edge, just
    // above the next entry's 5dp spacer.
    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
        Column(
            Modifier.width(24.dp).fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(5.dp))
            // The current entry gets an 11dp faint halo around a 6dp core, and the others get a
            // 4dp dot in an 8dp box, all centered in the same rail width.
            Box(Modifier.size(if (isCurrent) 11.dp else 8.dp), contentAlignment = Alignment.Center) {
                if (isCurrent) Box(Modifier.size(11.dp).clip(CircleShape).background(SBCyan.copy(alpha = 0.20f)))
                Box(Modifier.size(if (isCurrent) 6.dp else 4.dp).clip(CircleShape).background(accent))
            }
            // The last entry has no connector, so the line stops at the final dot.
            if (!isLast) {
                Box(
                    Modifier
                        .width(1.dp)
                        .weight(1f)
                        .background(
                            Brush.verticalGradient(
                                listOf(SBCyan.copy(alpha = 0.28f), SBCyan.copy(alpha = 0.06f))
                            )
                        )
                )
            }
        }
        // The 18dp bottom padding on rows that are not last lengthens the row, and the connector
        // spans that gap. The last row keeps only 4dp.
        Column(Modifier.weight(1f).padding(start = 10.dp, bottom = if (isLast) 4.dp else 18.dp)) {
            Text(
                text = trace.text.ifBlank { "物流状态更新" },
                color = if (isCurrent) SBText else SBSub,
                fontSize = if (isCurrent) 14.sp else 13.sp,
                fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal,
                lineHeight = 20.sp
            )
            // A blank time hides both the time and its spacer, so the row ends right after the
            // text.
            if (trace.time.isNotBlank()) {
                Spacer(Modifier.height(5.dp))
                MonoText(trace.time, if (isCurrent) SBCyan.copy(alpha = 0.72f) else SBFaint, 9.5f, FontWeight.Normal, letterSpacing = 0.4f)
            }
        }
    }
}

/**
 * Shown when there are no traces. It has a fixed heading, the passed notice centered below it, and
 * a pill that calls onRetry.
 */
@Composable
private fun LogisticsEmptyCard(notice: String, onRetry: () -> Unit) {
    MallHudCard(shape = RoundedCornerShape(20.dp), padding = 24.dp) {
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                Modifier.size(54.dp).clip(RoundedCornerShape(16.dp)).background(GlassField),
                contentAlignment = Alignment.Center
            ) {
                Text("递", color = SBCyan.copy(alpha = 0.75f), fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(14.dp))
            Text("暂无物流轨迹", color = SBSub, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(6.dp))
            Text(notice, color = SBFaint, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 18.sp)
            Spacer(Modifier.height(16.dp))
            MallTextPill("重新获取") { onRetry() }
        }
    }
}
