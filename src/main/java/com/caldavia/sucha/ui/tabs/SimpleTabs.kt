/*
 * Draws a placeholder screen for a tab whose feature is not built yet: a background, a top bar and
 * a centered column with a drawn badge, a heading, a caption, two status pills and an info card.
 * SimpleTabScreen passes title to the top bar, the heading and InfoCard. subtitle goes only to the
 * caption under the heading, while InfoCard gets a fixed description string instead. ModuleBadge
 * draws all its shapes on canvases from their measured sizes, so its geometry scales with its
 * boxes. No state is kept, and the output depends only on the two strings.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.tech.hudDepth
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlin.math.cos
import kotlin.math.sin

/**
 * 占位页：科技徽标 + 状态标签 + 信息卡。
 */
@Composable
fun SimpleTabScreen(title: String, subtitle: String) {
    StatusBarAppearance(true)
    Box(Modifier.fillMaxSize()) {
        // Box stacks its children in order, so the background is drawn first and the column below
        // paints over it.
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar(title = title)
            // weight(1f) gives this box all the height left under the top bar, so the content is
            // centered in that remaining area, not on the whole screen.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                Column(
                    Modifier.align(Alignment.Center).padding(horizontal = 26.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    ModuleBadge()
                    Spacer(Modifier.height(24.dp))
                    // The title is placed inside fixed corner brackets, so an empty title still
                    // renders the brackets and suffix.
                    Text("「$title」原生版开发中", color = SuchaText, fontSize = 18.sp,
                        fontWeight = FontWeight.Bold, letterSpacing = 0.4.sp)
                    Spacer(Modifier.height(8.dp))
                    Text(subtitle, color = SuchaSubText, fontSize = 12.sp,
                        letterSpacing = 0.2.sp, textAlign = TextAlign.Center, lineHeight = 17.sp)
                    Spacer(Modifier.height(18.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        StatusPill("MODULE.PENDING", Modifier, SuchaCyan, true)
                        Spacer(Modifier.width(8.dp))
                        // 次要药丸：半透明白底 + 青色细边
                        Box(
                            Modifier.clip(RoundedCornerShape(50))
                                .background(Color(3875536895))
                                .border(0.7.dp, SuchaCyan.copy(alpha = 0.22f), RoundedCornerShape(50))
                                .padding(horizontal = 9.dp, vertical = 4.dp)
                        ) {
                            Text("COMING SOON", color = SuchaCyanDeep.copy(alpha = 0.72f),
                                fontSize = 9.5.sp, fontFamily = FontFamily.Monospace,
                                fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp)
                        }
                    }
                    Spacer(Modifier.height(28.dp))
                    // The card gets a fixed description rather than subtitle, so the caller's
                    // subtitle appears only once on screen.
                    InfoCard(title, "该功能接口已梳理，将在后续版本开放")
                }
            }
        }
    }
}

/** 科技徽标：双层刻度环 + 渐变圆角方块内的白色准星。 */
@Composable
private fun ModuleBadge() {
    Box(Modifier.size(96.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // co is the canvas center, and every ring and tick below is measured from it.
            val co = Offset(size.width / 2f, size.height / 2f)
            // With the 96dp box, r = 48dp − 3dp = 45dp; the 3dp inset keeps the outer stroke and
            // the round tick caps inside the canvas.
            val r = size.minDimension / 2f - 3.dp.toPx()
            // 1. 内外两圈细环
            drawCircle(SuchaCyan.copy(alpha = 0.16f), r, co, style = Stroke(1.dp.toPx()))
            // The inner ring sits at 0.78·r ≈ 35.1dp, so it lies inside even the 8dp major ticks,
            // which end at 37dp.
            drawCircle(SuchaCyan.copy(alpha = 0.28f), r * 0.78f, co, style = Stroke(0.8.dp.toPx()))
            // 2. 外环 12 道刻度，每 90° 一道长而亮的主刻度
            for (m in 0 until 12) {
                // Angle 0 points right, and because screen y grows downward, each +30° step moves
                // clockwise: m = 3 gives 90°, straight down.
                val a = Math.toRadians((m * 30).toDouble())
                // Major ticks are m = 0, 3, 6, 9: right, bottom, left and top.
                val major = m % 3 == 0
                // Ticks run inward from the ring: a major tick spans 45dp→37dp, a minor one
                // 45dp→41dp.
                val inner = r - (if (major) 8.dp else 4.dp).toPx()
                drawLine(
                    SuchaCyan.copy(alpha = if (major) 0.42f else 0.2f),
                    Offset(co.x + (cos(a) * r).toFloat(), co.y + (r * sin(a)).toFloat()),
                    Offset(co.x + (inner * cos(a)).toFloat(), co.y + (inner * sin(a)).toFloat()),
                    strokeWidth = (if (major) 1.4.dp else 1.dp).toPx(),
                    cap = StrokeCap.Round
                )
            }
        }
        // 3. 中心：渐变圆角方块 + 白色准星
        Box(
            Modifier.size(56.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Brush.linearGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))))
                .border(1.dp, Color(0x80FFFFFF), RoundedCornerShape(18.dp)),
            contentAlignment = Alignment.Center
        ) {
            // A 26dp canvas centered in the 56dp square, so the crosshair leaves about 15dp of
            // gradient on each side.
            Canvas(Modifier.size(26.dp)) {
                // cy is placed at 46% of the height, just above center, and the ring and both side
                // ticks are drawn at that height.
                val sw = size.width; val sh = size.height; val cx = sw * 0.5f; val cy = sh * 0.46f
                // The ring radius is 0.30·sw ≈ 7.8dp, so it spans 0.16–0.76 of the height and
                // 0.20–0.80 of the width.
                drawCircle(Color.White, sw * 0.30f, Offset(cx, cy), style = Stroke(sw * 0.075f))
                drawCircle(Color.White, sw * 0.07f, Offset(cx, cy))
                val stroke = sw * 0.06f
                // The top tick runs 0.06→0.20 of the height, overlapping the ring's top edge at
                // 0.16. The bottom tick at 0.72→0.86 mirrors this.
                drawLine(Color.White, Offset(cx, sh * 0.06f), Offset(cx, sh * 0.20f), strokeWidth = stroke, cap = StrokeCap.Round)
                drawLine(Color.White, Offset(cx, sh * 0.72f), Offset(cx, sh * 0.86f), strokeWidth = stroke, cap = StrokeCap.Round)
                // The left tick starts at x = stroke (0.06·sw), leaving room for the 0.03·sw round
                // cap. It ends at 0.20, exactly on the ring's left edge, as the right tick's 0.80
                // start does on the right.
                drawLine(Color.White, Offset(stroke, cy), Offset(sw * 0.20f, cy), strokeWidth = stroke, cap = StrokeCap.Round)
                drawLine(Color.White, Offset(sw * 0.80f, cy), Offset(sw * 0.94f, cy), strokeWidth = stroke, cap = StrokeCap.Round)
            }
        }
    }
}

/** 信息卡：模块标识、计划标题、说明文字与阶段进度轨。 */
@Composable
private fun InfoCard(title: String, subtitle: String) {
    Column(
        Modifier.fillMaxWidth()
            .hudDepth(RoundedCornerShape(20.dp), tint = SuchaCyan, elevation = 12.dp,
                showCorners = true, cornerLength = 14.dp, cornerInset = 9.dp, cornerColor = Color(0x750A84FF))
            .padding(horizontal = 16.dp, vertical = 15.dp)
    ) {
        // 卡头：模块名 + 计划编号
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the module label take all the spare width, which pushes PLAN-01 to
            // the right edge.
            Text("MODULE // $title", modifier = Modifier.weight(1f),
                color = SuchaCyanDeep.copy(alpha = 0.72f),
                fontSize = 9.5.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.SemiBold, letterSpacing = 1.6.sp)
            Text("PLAN-01", color = SuchaGrayText.copy(alpha = 0.72f),
                fontSize = 9.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.2.sp)
        }
        Spacer(Modifier.height(10.dp))
        // 标题：渐变圆点 + 标题
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(6.dp).clip(RoundedCornerShape(3.dp))
                .background(Brush.linearGradient(listOf(SuchaCyan, Color(0xFF00BFDF)))))
            Spacer(Modifier.width(8.dp))
            Text("原生能力接入计划", color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.Bold, lineHeight = 19.5.sp)
        }
        Spacer(Modifier.height(8.dp))
        // 描述
        Text(subtitle, color = SuchaSubText, fontSize = 12.sp, lineHeight = 18.sp)
        Spacer(Modifier.height(12.dp))
        // 进度轨：5 段，前 3 段高亮渐变，后 2 段淡青
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
            // Weights are 1.6 for j < 3 and 1.0 otherwise, 6.8 in total. After the four 5dp gaps
            // are removed, the three bright segments take 4.8/6.8 ≈ 71% of the remaining width.
            for (j in 0 until 5) {
                Box(
                    Modifier.weight(if (j < 3) 1.6f else 1.0f).height(3.dp).clip(RoundedCornerShape(2.dp))
                        .background(
                            if (j < 3) Brush.horizontalGradient(listOf(SuchaCyan, Color(0xFF00BFDF)))
                            else Brush.horizontalGradient(listOf(SuchaCyan.copy(alpha = 0.14f), SuchaCyan.copy(alpha = 0.08f)))
                        )
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // 底行：状态 + 进度计数
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) pushes the counter to the right edge, as in the header row.
            Text("UI SHELL READY", modifier = Modifier.weight(1f),
                color = SuchaCyanDeep.copy(alpha = 0.60f), fontSize = 9.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.4.sp)
            // The "3 / 5" text is fixed and agrees with the j < 3 and 0 until 5 bounds of the
            // track only by hand, so changing one means changing the other.
            Text("3 / 5", color = SuchaCyanDeep.copy(alpha = 0.72f), fontSize = 9.5.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 0.8.sp)
        }
    }
}
