/*
 * Shows the list of vehicle query orders for one menu and works out which report to open when a
 * row is tapped. RecordsScreen gets a RecordsViewModel, collects its rows and loading flows, and
 * starts a load keyed on menusId. Those two values decide whether a loading view, an empty view or
 * a list is shown. The list starts with RecordsSummary, which totals the count and the money,
 * followed by one RecordCard per row, whose status label and accent colour come from statusOf. A
 * tap asks the view model for a report value and turns it into a URL before calling onPushReport.
 */
package com.caldavia.sucha.ui.car

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.net.CarOrderRecord
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText

/**
 * 车辆查询 - 记录页:HUD 顶栏 + 加载态 / 空态 / 汇总与记录列表。
 * 单条状态按后端 codeId 映射(10000 成功 / 10001 查询中 / 其余 失败)。
 */
@Composable
fun RecordsScreen(
    menusId: String,
    title: String,
    onBack: () -> Unit,
    onPushReport: (orderSn: String, menuId: String) -> Unit,
) {
    StatusBarAppearance(darkIcons = true)
    val vm: RecordsViewModel = viewModel()
    val ctx = LocalContext.current
    val rows by vm.rows.collectAsState()
    val loading by vm.loading.collectAsState()
    // Keyed on menusId, so load runs on first composition and again only when menusId changes, not
    // on every recomposition.
    LaunchedEffect(menusId) { vm.load(menusId) }

    Box(modifier = Modifier.fillMaxSize()) {
        TechBackground()
        Column(modifier = Modifier.fillMaxSize()) {
            // Loading is checked before emptiness, so during a reload the subtitle reads as
            // syncing even if old rows exist. With 3 rows and loading false it becomes "共 3
            // 笔车辆查询".
            val sub = when {
                loading -> "订单同步中…"
                rows.isEmpty() -> "暂无查询记录"
                else -> "共 ${rows.size} 笔车辆查询"
            }
            // A blank title falls back to the default records heading.
            CarHudHeader(title.ifBlank { "查询记录" }, "VEHICLE RECORDS", sub, onBack)
            when {
                // Uses the same priority as the subtitle: the loading view replaces the list for
                // as long as loading is true.
                loading -> CarHudLoading("订单同步中…", modifier = Modifier.fillMaxSize())
                rows.isEmpty() -> CarHudEmptyState(
                    "暂无查询记录",
                    "车辆查询报告会在这里展示",
                    "static/tech/round/mine/chaxunjilu.png",
                    modifier = Modifier.fillMaxSize(),
                )
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 18.dp, top = 22.dp, end = 18.dp, bottom = 28.dp),
                    ) {
                        // The summary is the first lazy item and has a fixed key, so it stays
                        // distinct from the record rows.
                        item(key = "summary") {
                            // Sums money across all rows. For example, 12.5 and 30.0 give 42.5,
                            // which RecordsSummary prints as 43 because %.0f rounds half up.
                            RecordsSummary(rows.size, rows.sumOf { it.money })
                        }
                        // Each row is keyed by orderSn, or by its id when orderSn is blank.
                        // LazyColumn rejects duplicate keys, so these values must be unique across
                        // rows.
                        items(rows, key = { it.orderSn.ifBlank { it.id.toString() } }) { r ->
                            RecordCard(r, "", onPushReport,
                                onClick = {
                                    val shown = vm.shouldReport(r)
                                    if (shown.isBlank()) {
                                        // A blank value from shouldReport means there is nothing
                                        // to open, so only a short toast is shown.
                                        Toast.makeText(ctx, "暂无报告", Toast.LENGTH_SHORT).show()
                                    } else {
                                        // viewUrl is tried first, and vip2GotoUrl is asked only
                                        // when viewUrl returns null.
                                        val url = vm.viewUrl(r.orderSn, shown)
                                            ?: vm.vip2GotoUrl(r.orderSn, shown)
                                        // The resolved URL is passed as the second argument of
                                        // onPushReport. If both lookups returned null, the user
                                        // gets a toast instead.
                                        if (url != null) onPushReport(r.orderSn, url)
                                        else Toast.makeText(ctx, "暂无可查看的报告", Toast.LENGTH_SHORT).show()
                                    }
                                })
                        }
                    }
                }
            }
        }
    }
}

/** 汇总行:订单总数与消费总额。 */
@Composable
private fun RecordsSummary(count: Int, total: Double) {
    CarHudCard(
        eyebrow = "STAT.01  SUMMARY",
        padding = 16.dp,
        showBorderLight = true,
        showCorners = true,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("订单总数", color = SuchaSubText, fontSize = 12.sp)
                Spacer(Modifier.height(5.dp))
                CarHudReadout(count.toString(), color = SuchaCyan, size = 24f, animated = true)
            }
            // A thin vertical divider, 0.7dp wide and 34dp tall in faint cyan, separates the two
            // weighted halves.
            Box(modifier = Modifier.width(0.7.dp).height(34.dp).background(SuchaCyan.copy(0.14f)))
            Spacer(Modifier.width(20.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("消费总额", color = SuchaSubText, fontSize = 12.sp)
                Spacer(Modifier.height(5.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    Text("￥", color = SuchaGold, fontWeight = FontWeight.Bold, fontSize = 13.sp,
                        modifier = Modifier.padding(bottom = 3.dp))
                    // Rounds the total to whole units, while each record card shows two decimals.
                    CarHudReadout("%.0f".format(total), color = SuchaGold, size = 24f, animated = true)
                }
            }
        }
    }
}

@Composable
private fun RecordCard(record: CarOrderRecord, title: String, onOpenReport: (String, String) -> Unit, onClick: () -> Unit) {
    // Only the label and the accent colour are taken from statusOf.
    val (statusText, statusColor) = statusOf(record.codeId)
    // Falls back from the record's checkName to the title argument, and then to a generic label
    // when both are blank.
    val name = record.checkName.ifBlank { title.ifBlank { "车辆查询" } }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
    ) {
        CarHudCard(
            accent = statusColor,
            padding = 16.dp,
        ) {
            // The click target is the content column inside the card, so the whole record body
            // responds to a tap.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Takes the width left after the status label, so long names and order numbers
                    // are cut with an ellipsis instead of pushing the label off screen.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            name,
                            color = Color.White,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.height(6.dp))
                        // The plate number and order number share one line and are truncated
                        // together.
                        Text(
                            "${record.plateNumber}  ·  订单 ${record.orderSn}",
                            color = SuchaSubText,
                            fontSize = 12.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    // 状态标签
                    Text(
                        statusText,
                        color = statusColor,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.8.sp,
                    )
                }
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weighted so the amount on the right keeps its full width while a long time
                    // string is cut short.
                    Text(
                        record.addTime,
                        color = SuchaSubText,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Shows two decimals per row; for example, 30.0 shows as ￥30.00.
                    Text(
                        "￥%.2f".format(record.money),
                        color = SuchaGold,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/**
 * Codes are compared as exact strings, so anything other than "10000" or "10001", including an
 * empty code, falls into the failure branch with red styling.
 */
private fun statusOf(codeId: String): Triple<String, Color, Color> = when (codeId) {
    "10000" -> Triple("查询成功", SuchaGreen, Color(0x260F9D76))
    "10001" -> Triple("正在查询", SuchaOrange, Color(0x26B45309))
    else -> Triple("查询失败", SuchaRed, Color(0x26DC2626))
}
