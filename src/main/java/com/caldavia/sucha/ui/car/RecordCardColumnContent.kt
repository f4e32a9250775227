/*
 * Builds the body of one record card inside a caller-supplied column: a header row, an info grid
 * and a bottom row with the price and an action that depends on the record's codeId. All text and
 * colors come from the record and the caller's parameters. Taps are passed out through the two
 * callbacks, so the card itself holds no state.
 */
package com.caldavia.sucha.ui.car

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.core.net.CarOrderRecord
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaBlue
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * 单条记录卡的内容区（车辆图标 + 报告名/时间 + 状态胶囊 + 信息网格 + 总价 + 查看报告/状态文案）。
 */
@Composable
internal fun ColumnScope.CarRecordCard(
    row: CarOrderRecord,
    statusText: String,
    statusColor: Color,
    title: String,
    onOpenReport: (orderSn: String, menuId: String) -> Unit,
    onContact: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CarHudIconCore("static/tech/round/home/cheliangxinxi.png", 44.dp)
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the title block only the width left after the icon and the status pill,
        // so a long title is cut with an ellipsis instead of pushing the pill off the row.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = SuchaText,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            // ifBlank treats both an empty time and a whitespace-only time as missing and shows
            // the fallback label.
            Text(
                row.addTime.ifBlank { "时间未知" },
                color = SuchaSubText,
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
        }
        Spacer(Modifier.width(8.dp))
        // The caller picks the pill's text and color, so the card does not map statuses itself.
        CarHudStatePill(statusText, statusColor)
    }
    Spacer(Modifier.height(12.dp))
    // All remaining record fields are rendered by CarRecordInfoGrid inside the inner panel.
    CarHudInner {
        CarRecordInfoGrid(row)
    }
    Spacer(Modifier.height(12.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            "￥",
            color = SuchaGold,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 2.dp),
        )
        // "%.0f" rounds money to a whole number with no decimals, so 128.6 shows as "129" after
        // the ￥ sign.
        CarHudReadout(
            text = "%.0f".format(row.money),
            color = SuchaGold,
            sizeSp = 18f,
            bold = true,
        )
        // The weighted spacer pushes the action on the right to the row's end, whatever the price
        // width.
        Spacer(Modifier.weight(1f))
        // Only an exact codeId of "10000" or "10001" gets the report button or the generating
        // pill; any other value, blank included, shows the tappable contact text.
        when (row.codeId) {
            "10000" -> {
                // 切角渐变按钮：点击打开报告
                val shape = cutCornerShape(8.dp, 5.dp)
                // Clip comes before background and border so both follow the cut-corner shape.
                // Clickable comes before padding so the padded area also takes taps.
                Box(
                    modifier = Modifier
                        .height(34.dp)
                        .clip(shape)
                        .background(Brush.linearGradient(listOf(SuchaCyan, SuchaBlue)))
                        .border(1.dp, Color(0x550A84FF), shape)
                        .clickable { onOpenReport(row.orderSn, row.menuId) }
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "查看报告",
                        color = Color(0xFFFFFFFF),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.3.sp,
                        lineHeight = 17.sp,
                    )
                }
            }
            "10001" -> CarHudStatePill("报告生成中…", statusColor = SuchaOrange)
            else -> Text(
                "查询失败 · 联系客服",
                color = SuchaRed,
                fontSize = 12.sp,
                lineHeight = 17.sp,
                modifier = Modifier.clickable { onContact() },
            )
        }
    }
}
