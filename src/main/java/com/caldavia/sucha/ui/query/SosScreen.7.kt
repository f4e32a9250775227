package com.caldavia.sucha.ui.query

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.GlassInner
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

// Part of the SosScreen file's private helpers and screen pieces. This part
// holds the history card and the footer text, plus the colour parser they use.
// Listed members used here, declared in other parts:
//   private fun maskMobile(mobile: String): String

/** 近期发送记录卡：图标 + 时间/号码 + 状态胶囊；锚色为该条状态色。 */
@Composable
private fun SosHistoryCard(record: SosRecord, onAgain: () -> Unit) {
    // The card, icon and pill all take this status colour.
    val accent = parseSosColor(record.colorHex)
    val buttonShape = cutCornerShape(8.dp, 6.dp)
    HudCard(
        accent = accent,
        cornerSize = 14.dp,
    ) {
        // —— 状态头行：图标 + 时间/号码 + 状态胶囊 ——
        Row(verticalAlignment = Alignment.CenterVertically) {
            HudIconCore("static/tech/round/home/sosqiujiu.png", 38.dp, 19.dp, accent)
            Spacer(Modifier.width(10.dp))
            // Weight 1 gives this column the leftover width, which keeps the pill at the right
            // edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = record.time.ifBlank { "时间未知" },
                    color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    lineHeight = 19.5.sp,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = "求救号码 ${maskMobile(record.mobile)}",
                    color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp,
                )
            }
            // A blank flag is shown as "已发送".
            HudStatePill(record.flag.ifBlank { "已发送" }, accent, filled = false)
        }

        Spacer(Modifier.height(10.dp))
        // —— 操作区：说明 + "再次求救"玻璃胶囊 ——
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "可一键填入号码再次求救", color = SuchaGrayText, fontSize = 12.sp, lineHeight = 17.sp,
                modifier = Modifier.weight(1f),
            )
            // The same buttonShape feeds clip and border, so the fill and the outline follow the
            // same cut corners. Clickable comes before padding, so the padded area is tappable
            // too.
            Text(
                text = "再次求救",
                color = SuchaCyan,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 19.5.sp,
                modifier = Modifier
                    .clip(buttonShape)
                    .background(GlassInner)
                    .border(1.dp, SuchaCyan.copy(alpha = 0.3f), buttonShape)
                    .clickable { onAgain() }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }
    }
}

/** 底部说明文字。 */
@Composable
private fun SosFooterText(s: String) {
    // Centred alignment needs full width; otherwise the text only spans its own content.
    Text(
        text = s,
        color = SuchaGrayText,
        fontSize = 12.sp,
        lineHeight = 17.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
    )
}

/** 解析 "#RRGGBB" / "RRGGBB"；为空或解析失败时回退为 SuchaOrange。 */
private fun parseSosColor(hex: String): Color {
    // A blank value goes straight to the fallback without trying to parse.
    if (hex.isBlank()) return SuchaOrange
    return runCatching {
        // A missing "#" is added, so "FF8800" is parsed as "#FF8800". Input that parseColor
        // rejects throws, and runCatching turns that into the SuchaOrange fallback instead of a
        // crash.
        Color(android.graphics.Color.parseColor(if (hex.startsWith("#")) hex else "#$hex"))
    }.getOrDefault(SuchaOrange)
}
