/*
 * Builds the violation-notice page as a scrollable Compose screen over a themed background. The
 * screen stacks a red legal-warning card, a case section, a rule card and a button that reports
 * agreement id 5 and its title to the caller. The case section shows an empty hint or one card per
 * entry, depending on whether the file-level case list is empty. The rule card reads the
 * file-level rule triples. The warning and shield icons are drawn on a Canvas at sizes relative to
 * their box, so they scale with whatever size the callers pass.
 */
package com.caldavia.sucha.ui.mine

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.EmptyHint
import com.caldavia.sucha.ui.common.GhostButton
import com.caldavia.sucha.ui.common.SectionTitle
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.tech.hudDepth
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaTactical
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * The screen uses only this list's emptiness to choose between the empty hint and one
 * PenaltyCaseCard per entry.
 */
private val cases: List<PenaltyCase> = emptyList()

/**
 * Each Triple is read by RuleCard in the order label, penalty text, dot color. The three colors
 * are the same ones PenaltyCaseCard picks for levels 1, 2 and anything else.
 */
private val rules = listOf(
    Triple("轻微违规", "警告 + 封禁 7 天", SuchaGold),
    Triple("一般违规", "封禁 30 天 + 清除违规数据", Color(0xFFB45309)),
    Triple("严重违规", "永久封禁 + 移交司法机关", SuchaRed)
)

/** 违规处罚公示页：合法提示 + 处罚案例列表 + 处罚规则 + 申诉引导。 */
@Composable
fun ViolationNoticeScreen(
    onBack: () -> Unit,
    // The terms button opens the service agreement (agreement/5), as About's agreement rows do.
    onOpenAgreement: (id: Int, title: String) -> Unit = { _, _ -> },
) {
    StatusBarAppearance(true)
    // The Box lets TechBackground fill the screen first, so the Column, declared later, draws on
    // top of it.
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            MinePageTopBar("违规处罚公示", "VIOLATION.NOTICE", onBack) { WarnGlyph(SuchaRed) }

            // weight(1f) gives the list all the height left below the top bar, so only the list
            // scrolls and the bar stays fixed.
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = 14.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keys must be unique across every item in this LazyColumn, case keys included,
                // because Compose rejects duplicate keys. They also let item state follow its item
                // across recomposition.
                item(key = "legal") { LegalWarningCard() }
                item(key = "title") { SectionTitle("已记录的处罚案例", subtitle = "CASE.RECORD") }

                // Exactly one of the two branches emits items, so the section shows either the
                // single hint or the case cards and never both.
                if (cases.isEmpty()) {
                    item(key = "no-case") { EmptyHint("暂无处罚记录。", SuchaTactical) }
                } else {
                    // The key is the account and date joined as one string, so two cases must
                    // never produce the same combined text. For example, account "ab" with date
                    // "c" and account "a" with date "bc" both give "abc".
                    items(cases, key = { it.account + it.date }) { pc -> PenaltyCaseCard(pc) }
                }

                item(key = "rules") { RuleCard() }

                // 申诉引导
                item(key = "appeal") {
                    // The button passes only the fixed id 5 and the title. If the caller keeps the
                    // default no-op callback, tapping does nothing.
                    GhostButton("服务条款与隐私政策", Icons.AutoMirrored.Filled.OpenInNew, onClick = { onOpenAgreement(5, "服务条款与隐私政策") })
                }
            }
        }
    }
}

/** 合法使用提示卡（红） */
@Composable
private fun LegalWarningCard() {
    // The padding comes after hudDepth in the chain, so the 15dp inset applies to the content
    // inside the decorated card, not outside it.
    Column(
        Modifier
            .fillMaxWidth()
            .hudDepth(
                RoundedCornerShape(20.dp),
                tint = SuchaRed,
                elevation = 12.dp,
                showCorners = true,
                cornerLength = 14.dp,
                cornerInset = 9.dp,
                cornerColor = Color(0x66DC2626)
            )
            .padding(15.dp)
    ) {
        // 头部：警示图标 + 标题
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The 38dp tile clips to the rounded shape before painting the gradient, so the
            // gradient keeps the same 12dp corners as the border drawn over it.
            Box(
                Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Brush.linearGradient(listOf(Color(0xFFFFE9EC), Color(0xFFFFD9DF))))
                    .border(0.8.dp, SuchaRed.copy(alpha = 0.26f), RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) { WarnGlyph(SuchaRed, 18.dp) }
            Spacer(Modifier.width(11.dp))
            // weight(1f) lets the title column take the free width, which pushes the LEGAL.01 tag
            // to the card's right edge.
            Column(Modifier.weight(1f)) {
                Text("合法使用提示", color = Color(0xFFB01E2C), fontSize = 16.sp, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(3.dp))
                Text("本平台仅用于本人设备及亲友守护", color = Color(0xFFA15A5A), fontSize = 11.5.sp)
            }
            Text("LEGAL.01", color = SuchaRed.copy(alpha = 0.52f), fontSize = 9.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.4.sp)
        }

        Spacer(Modifier.height(12.dp))

        // 四条合规要点
        listOf(
            "仅限查询本人设备，或经对方明确同意的亲友守护场景。",
            "未经他人同意定位他人位置、查询他人信息，涉嫌侵犯公民个人信息，属于违法行为。",
            "严禁用于跟踪、骚扰、催债、婚外调查等任何非法用途。",
            "违规账号将被封禁、永久拉黑设备，并依法配合公安机关调查取证。"
        ).forEach { s ->
            Row(Modifier.padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
                // With top alignment, the 6dp top padding moves the 4dp dot down so its center (6
                // + 2 = 8dp) sits close to the middle of the first 17sp text line.
                Box(Modifier.padding(top = 6.dp).size(4.dp).clip(RoundedCornerShape(2.dp)).background(SuchaRed.copy(alpha = 0.75f)))
                Spacer(Modifier.width(8.dp))
                Text(s, color = Color(0xFF5A3A3A), fontSize = 11.5.sp, lineHeight = 17.sp)
            }
        }

        Spacer(Modifier.height(10.dp))

        // 合规保障提示条
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xF2FFF7F8))
                .border(0.6.dp, SuchaRed.copy(alpha = 0.2f), RoundedCornerShape(10.dp))
                .padding(horizontal = 11.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ShieldGlyph(SuchaRed, 14.dp)
            Spacer(Modifier.width(8.dp))
            Text("合法使用 · 严格授权 · 数据加密传输 · 违规必究", color = Color(0xFF8A3038), fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.5.sp)
        }
    }
}

/** 处罚案例卡（警示图标 + 账号 + 等级徽章 + 原因 + 处理结果） */
@Composable
private fun PenaltyCaseCard(pc: PenaltyCase) {
    // The level picks the tone: 1 gives gold, 2 gives amber, and any other value, such as 0, 3 or
    // a negative number, gives red. For example, level 5 renders in red.
    val tone = when (pc.level) {
        1 -> SuchaGold
        2 -> Color(0xFFB45309)
        else -> SuchaRed
    }
    // This uses the same level branches as the tone above, so a label always matches its color.
    // Any change to one mapping must be made to the other.
    val typeLabel = when (pc.level) {
        1 -> "轻微"
        2 -> "一般"
        else -> "严重"
    }
    Row(
        Modifier
            .fillMaxWidth()
            .hudDepth(RoundedCornerShape(16.dp), tint = tone, elevation = 8.dp, showCorners = false)
            .padding(horizontal = 13.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(
                    Brush.linearGradient(listOf(tone.copy(alpha = 0.14f), tone.copy(alpha = 0.05f)))
                )
                .border(0.8.dp, tone.copy(alpha = 0.28f), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center
        ) { WarnGlyph(tone, 17.dp) }

        Spacer(Modifier.width(11.dp))

        // The weighted column takes the width left after the 38dp icon and the 11dp spacer.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(pc.account, color = SuchaText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace, letterSpacing = 0.3.sp)
                Spacer(Modifier.width(8.dp))
                Box(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background(tone.copy(alpha = 0.12f))
                        .border(0.6.dp, tone.copy(alpha = 0.24f), RoundedCornerShape(50))
                        .padding(horizontal = 7.dp, vertical = 1.5.dp)
                ) { Text(typeLabel, color = tone, fontSize = 11.5.sp, fontWeight = FontWeight.Bold) }
                // The weighted spacer pushes the date to the right end of the header row. A long
                // account name or badge takes space from it first.
                Spacer(Modifier.weight(1f))
                Text(pc.date, color = SuchaSubText.copy(alpha = 0.7f), fontSize = 9.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 0.4.sp)
            }
            Spacer(Modifier.height(5.dp))
            // The reason and penalty text are put straight into fixed prefixes, so an empty field
            // still shows its prefix.
            Text("违规原因：${pc.reason}", color = SuchaSubText, fontSize = 11.5.sp, lineHeight = 16.sp)
            Spacer(Modifier.height(4.dp))
            Text("处理结果：${pc.penalty}", color = tone, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** 处罚规则卡（青·分隔细条） */
@Composable
private fun RuleCard() {
    Column(
        Modifier
            .fillMaxWidth()
            .hudDepth(RoundedCornerShape(20.dp), tint = SuchaCyan, elevation = 10.dp, showCorners = false)
            .padding(15.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // SectionTitle receives weight(1f), so the title fills the row's whole width.
            SectionTitle("违规处罚规则", Modifier.weight(1f), subtitle = "PENALTY.RULE")
        }
        Spacer(Modifier.height(12.dp))

        // The Triple is destructured by position. The index is used only to decide whether a
        // divider follows the row.
        rules.forEachIndexed { index, (label, penalty, color) ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(Modifier.size(7.dp).clip(RoundedCornerShape(4.dp)).background(color))
                Spacer(Modifier.width(9.dp))
                Text(label, color = SuchaText, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                Text(penalty, color = SuchaSubText, fontSize = 11.5.sp)
            }
            // Dividers go only between rows. With three rules, lastIndex is 2, so the rows at
            // index 0 and 1 get a divider and the last row does not.
            if (index != rules.lastIndex) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 1.dp)
                        .height(0.6.dp)
                        .background(
                            Brush.horizontalGradient(
                                listOf(Color.Transparent, SuchaCyan.copy(alpha = 0.14f), Color.Transparent)
                            )
                        )
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // 合规提示条
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xF2F2FBF7))
                .border(0.6.dp, SuchaGreen.copy(alpha = 0.22f), RoundedCornerShape(10.dp))
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AssetImage("static/logo/logo.png", Modifier.size(18.dp).clip(RoundedCornerShape(6.dp)))
            Spacer(Modifier.width(8.dp))
            Text("速查定位 · 只做合法定位，守护亲友安全", color = Color(0xFF0A6B52), fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.5.sp)
        }
    }
}

/** 警示三角符 */
@Composable
private fun WarnGlyph(color: Color, size: Dp = 16.dp) {
    // Inside the Canvas, this.size is the draw area in pixels, which the Dp parameter named size
    // would otherwise shadow. All coordinates are fractions of width and height.
    Canvas(Modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        // The triangle points are fractions of the box. For a 40px box they are the apex (20,
        // 3.2), the right base (37.6, 35.2) and the left base (2.4, 35.2).
        val tri = Path().apply {
            moveTo(w * 0.5f, h * 0.08f)
            lineTo(w * 0.94f, h * 0.88f)
            lineTo(w * 0.06f, h * 0.88f)
            close()
        }
        // The stroke width is 8.5% of the width, so the outline stays in proportion at 16dp, 17dp
        // or 18dp. The round join softens the three corners.
        drawPath(
            tri, color,
            style = Stroke(width = w * 0.085f, join = StrokeJoin.Round)
        )
        // 感叹号
        drawLine(
            color, Offset(w * 0.5f, h * 0.38f), Offset(w * 0.5f, h * 0.62f),
            strokeWidth = w * 0.09f, cap = StrokeCap.Round
        )
        // The dot sits at 0.75 of the height, below the bar that ends at 0.62, and its radius is
        // 0.055 of the width. This leaves a visible gap between them, as in an exclamation mark.
        drawCircle(color, radius = w * 0.055f, center = Offset(w * 0.5f, h * 0.75f))
    }
}

/** 盾牌 + 勾 */
@Composable
private fun ShieldGlyph(color: Color, size: Dp = 16.dp) {
    Canvas(Modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        // The outline runs from the top point to the right shoulder and down to mid-height. A
        // quadratic curve then reaches the bottom tip at 0.95h, and the left side mirrors the
        // right on the way back before close() joins it to the start.
        val shield = Path().apply {
            moveTo(w * 0.5f, h * 0.06f)
            lineTo(w * 0.9f, h * 0.2f)
            lineTo(w * 0.9f, h * 0.5f)
            quadraticTo(w * 0.9f, h * 0.82f, w * 0.5f, h * 0.95f)
            quadraticTo(w * 0.1f, h * 0.82f, w * 0.1f, h * 0.5f)
            lineTo(w * 0.1f, h * 0.2f)
            close()
        }
        // Like WarnGlyph, the stroke width scales with the width, here 8% of it.
        drawPath(shield, color, style = Stroke(width = w * 0.08f, join = StrokeJoin.Round))
        // The check is two strokes that share the point (0.47w, 0.6h): a short one down to the
        // right, then a longer one up to (0.66w, 0.38h). Round caps hide the seam where they meet.
        drawLine(color, Offset(w * 0.36f, h * 0.48f), Offset(w * 0.47f, h * 0.6f), strokeWidth = w * 0.08f, cap = StrokeCap.Round)
        drawLine(color, Offset(w * 0.47f, h * 0.6f), Offset(w * 0.66f, h * 0.38f), strokeWidth = w * 0.08f, cap = StrokeCap.Round)
    }
}
