/*
 * Shows the vehicle query report for one order. The screen asks CarReportViewModel to load data
 * for the order and menu, collects its state, and recomposes each time that state changes. A
 * non-null reportUrl hands the whole screen over to WebScreen. Otherwise a HUD header sits above
 * one of three bodies: a loading indicator, an error panel, or a scrolling list of order details,
 * report rows and a disclaimer. The header's status text and the body both follow the same
 * loading, error and loaded order.
 */
package com.caldavia.sucha.ui.car

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.web.WebScreen

@Composable
fun CarReportScreen(orderSn: String, menuId: String, title: String, onBack: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so loaded state
    // survives recomposition instead of being rebuilt on every pass.
    val vm: CarReportViewModel = viewModel()
    val state by vm.state.collectAsState()
    // The effect is keyed only on orderSn. It runs load when the screen first enters composition
    // and again whenever orderSn changes. A change to menuId alone does not reload.
    LaunchedEffect(orderSn) { vm.load(orderSn, menuId) }
    val url = state.reportUrl
    // This check comes before any layout is built, and the return leaves the composable early, so
    // none of the native UI below is composed. A non-null reportUrl therefore wins even while
    // loading is true or an error is set.
    if (url != null) {
        WebScreen(url = url, title = title.ifBlank { "查询报告" }, onBack = onBack)
        return
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            CarHudHeader(
                zhTitle = title.ifBlank { "查询报告" },
                enTitle = "VEHICLE REPORT",
                status = when {
                    // Branch order matters here: loading is checked before error, so loading text
                    // shows even if an error is also set. With five rows loaded, the status reads
                    // "报告已生成 · 共 5 项".
                    state.loading -> "报告生成中 · 请稍候"
                    state.error != null -> "报告读取失败"
                    else -> "报告已生成 · 共 ${state.rows.size} 项"
                },
                onBack = onBack,
            )
            // The else-let-?:run chain picks the body. The error panel shows only when error is
            // non-null. The run block, which holds the report list, runs only when error is null
            // and loading is false.
            if (state.loading) {
                CarHudLoading("报告解析中…", modifier = Modifier.fillMaxSize())
            } else state.error?.let { err ->
                CarHudEmptyState(
                    title = "报告读取失败",
                    message = err,
                    icon = "static/tech/round/home/dianchibaogao.png",
                    modifier = Modifier.fillMaxSize(),
                )
            } ?: run {
                val scroll = rememberScrollState()
                // weight(1f) gives this column the height left over below the header. That bounded
                // height is what lets verticalScroll work inside the parent Column.
                Column(
                    Modifier.weight(1f).verticalScroll(scroll).padding(horizontal = 18.dp)
                ) {
                    Spacer(Modifier.height(22.dp))
                    // A single entrance value is applied to the wrapping column, so every card and
                    // row below shares the same entrance modifier.
                    val enter = rememberCarEntrance()
                    Column(Modifier.fillMaxWidth().carEntrance(enter)) {
                        CarHudCard(tag = "ORDER.01  ORDER INFO", contentPadding = 16.dp) {
                            // The status entry can be fixed text because this branch is reached
                            // only after loading ends without an error. Blank values fall back to
                            // "-" so each label keeps a visible value.
                            listOf(
                                "单号" to orderSn.ifBlank { "-" },
                                "车辆" to state.subLabel.ifBlank { "-" },
                                "查询项" to state.label.ifBlank { "-" },
                                "状态" to "报告已生成",
                            ).forEach { (k, v) ->
                                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                    Text(k, color = SuchaSubText, fontSize = 12.sp)
                                    Spacer(Modifier.width(12.dp))
                                    Text(v, color = Color.White, fontSize = 13.sp)
                                }
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        CarHudSectionTitle(zh = "报告信息", en = "FIELDS") {
                            Box(
                                Modifier.width(3.dp).height(14.dp)
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(SuchaCyan)
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        CarHudCard(tag = "REPORT.01  DATA",
                            accent = SuchaCyan, contentPadding = 18.dp,
                            showDots = true, scanLine = true, glow = true) {
                            CarHudInner {
                                // An empty row list shows a single placeholder line rather than
                                // leaving the data card blank.
                                if (state.rows.isEmpty()) {
                                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                        Text("说明", color = SuchaSubText, fontSize = 12.sp)
                                        Spacer(Modifier.width(12.dp))
                                        Text("报告数据已生成", color = Color.White, fontSize = 13.sp)
                                    }
                                } else {
                                    // Each row is destructured into a key and a value. Odd indices
                                    // are tinted cyan and even ones white, so indices 0 and 2 are
                                    // white while 1 and 3 are cyan. Blank keys or values show as
                                    // "-".
                                    state.rows.forEachIndexed { i, (k, v) ->
                                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                            Text(k.ifBlank { "-" }, color = SuchaSubText, fontSize = 12.sp)
                                            Spacer(Modifier.width(12.dp))
                                            Text(
                                                v.ifBlank { "-" },
                                                color = if (i % 2 == 1) SuchaCyan else Color.White,
                                                fontSize = 13.sp,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        Spacer(Modifier.height(14.dp))
                        // The same cut-corner shape feeds both clip and border, so the outline
                        // follows the clipped edges.
                        val nc = cutCornerShape(12.dp, 6.dp)
                        Row(
                            Modifier.fillMaxWidth().clip(nc).background(Color(0x0DB45309))
                                .border(1.dp, SuchaOrange.copy(alpha = 0.22f), nc)
                                .padding(14.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            Box(
                                Modifier.width(3.dp).height(14.dp)
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(SuchaOrange.copy(alpha = 0.75f))
                            )
                            Spacer(Modifier.width(10.dp))
                            Text(
                                "免责声明：本报告数据来源于第三方数据服务商，仅供参考，不作为法律依据。",
                                color = SuchaSubText, fontSize = 12.sp, lineHeight = 18.sp,
                            )
                        }
                        // The trailing spacer leaves room below the disclaimer when the list is
                        // scrolled to its end.
                        Spacer(Modifier.height(28.dp))
                    }
                }
            }
        }
    }
}
