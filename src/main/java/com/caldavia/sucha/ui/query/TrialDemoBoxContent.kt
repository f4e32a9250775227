/*
 * Draws a demo tracking map that fills a BoxWithConstraints: one Canvas paints a grid, blocks,
 * roads, a river, the route built from demoTrack, stop rings from demoStops, a moving tracker head
 * and a pulsing pin, and Compose boxes laid over it add the labels, a legend and a footer.
 * Positions in demoTrack and demoStops are fractions of the box, so the Canvas scales them by its
 * pixel size and the overlays scale them by the Dp constraints. drawProgress sets how far along
 * the route the drawing goes, and pulse animates the end pin. The two State values are read inside
 * the draw block, so a change to them redraws the Canvas.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaText

// Demo map drawn on one Canvas: faux grid, blocks, roads and water, the route with
// direction arrows, stop pins, the tracker head, the pulsing current-position pin and
// corner brackets. Stop and destination labels and a legend are laid on top.
@Composable
private fun androidx.compose.foundation.layout.BoxWithConstraintsScope.TrialDemoBoxContent(
    drawProgress: androidx.compose.runtime.State<Float>,
    pulse: androidx.compose.runtime.State<Float>,
    now: String
) {
    // The Dp bounds are taken from the scope here so the overlay offsets further down can use the
    // same fractional positions the Canvas turns into pixels.
    val scope = this
    val maxW = scope.maxWidth
    val maxH = scope.maxHeight
    androidx.compose.foundation.Canvas(modifier = androidx.compose.ui.Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // Grid lines start at 0 and step 26dp while they stay below the edge, so no line is
            // drawn on the far right or bottom edge itself.
            val gridStep = 26.dp.toPx()
            var gx = 0f
            while (gx < w) {
                drawLine(Color(0xFF0A84FF).copy(alpha = 0.05f), Offset(gx, 0f), Offset(gx, h), strokeWidth = 1f)
                gx += gridStep
            }
            var gy = 0f
            while (gy < h) {
                drawLine(Color(0xFF0A84FF).copy(alpha = 0.05f), Offset(0f, gy), Offset(w, gy), strokeWidth = 1f)
                gy += gridStep
            }

            // Each entry is x, y, width and height as fractions of the canvas, so 0.06f and 0.22f
            // give a block from 6% to 28% of the width.
            val blockRects = listOf(
                floatArrayOf(0.06f, 0.08f, 0.22f, 0.16f),
                floatArrayOf(0.34f, 0.06f, 0.24f, 0.14f),
                floatArrayOf(0.64f, 0.10f, 0.28f, 0.18f),
                floatArrayOf(0.08f, 0.32f, 0.26f, 0.16f),
                floatArrayOf(0.42f, 0.34f, 0.22f, 0.14f),
                floatArrayOf(0.72f, 0.40f, 0.22f, 0.16f),
                floatArrayOf(0.06f, 0.58f, 0.24f, 0.16f),
                floatArrayOf(0.40f, 0.62f, 0.26f, 0.16f),
                floatArrayOf(0.72f, 0.68f, 0.22f, 0.16f)
            )
            blockRects.forEach { r ->
                val bx = r[0] * w
                val by = r[1] * h
                val bw = r[2] * w
                val bh = r[3] * h
                drawRoundRect(
                    color = Color(0xFF0A84FF).copy(alpha = 0.07f),
                    topLeft = Offset(bx, by),
                    size = androidx.compose.ui.geometry.Size(bw, bh),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(6.dp.toPx())
                )
                // The same rect is drawn again as a 1dp outline over the fill, so each block has a
                // faint body and a stronger edge.
                drawRoundRect(
                    color = Color(0xFF0A84FF).copy(alpha = 0.14f),
                    topLeft = Offset(bx, by),
                    size = androidx.compose.ui.geometry.Size(bw, bh),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(6.dp.toPx()),
                    style = Stroke(width = 1.dp.toPx())
                )
            }

            // Each road is a wide white band followed by a thin blue center line on the same
            // segment; the band must come first or it would hide the line.
            drawLine(Color.White.copy(alpha = 0.9f), Offset(0f, h * 0.30f),
                Offset(w, h * 0.38f), strokeWidth = 12.dp.toPx(), cap = StrokeCap.Round)
            drawLine(Color(0xFF7FB8F2).copy(alpha = 0.45f), Offset(0f, h * 0.30f),
                Offset(w, h * 0.38f), strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round)
            drawLine(Color.White.copy(alpha = 0.9f), Offset(w * 0.66f, 0f),
                Offset(w * 0.54f, h), strokeWidth = 10.dp.toPx(), cap = StrokeCap.Round)
            drawLine(Color(0xFF7FB8F2).copy(alpha = 0.4f), Offset(w * 0.66f, 0f),
                Offset(w * 0.54f, h), strokeWidth = 1.8f.dp.toPx(), cap = StrokeCap.Round)

            // The curve runs across the lower part of the canvas and is closed along the bottom
            // edge, so the filled shape covers that strip and anything drawn before it there.
            val river = androidx.compose.ui.graphics.Path().apply {
                moveTo(0f, h * 0.90f)
                cubicTo(w * 0.30f, h * 0.84f, w * 0.60f, h * 0.96f, w, h * 0.86f)
                lineTo(w, h)
                lineTo(0f, h)
                close()
            }
            drawPath(river, Color(0xFFBDE3FA))

            val points = demoTrack.map { Offset(it.first.toFloat() * w, it.second.toFloat() * h) }

            // Whole points revealed so far, at least one: with 10 points and progress 0.5 this
            // gives 5 points and 4 segments, and at progress 0 no segment is drawn.
            val steps = (drawProgress.value * points.size).toInt().coerceIn(1, points.size)
            for (i in 0 until steps - 1) {
                drawLine(
                    color = Color(0xFF0A84FF).copy(alpha = 0.75f),
                    start = points[i],
                    end = points[i + 1],
                    strokeWidth = 3.dp.toPx(),
                    cap = StrokeCap.Round
                )
            }

            // Arrows get their own loop after the lines so every arrow sits on top of the route
            // instead of under a later segment.
            for (i in 0 until steps - 1) {
                val a = points[i]
                val b = points[i + 1]
                val mid = Offset((a.x + b.x) / 2f, (a.y + b.y) / 2f)
                val dx = b.x - a.x
                val dy = b.y - a.y
                // atan2 returns radians and rotate wants degrees; the triangle is built pointing
                // along +x at the midpoint and then turned to the segment's direction.
                val ang = Math.toDegrees(kotlin.math.atan2(dy.toDouble(), dx.toDouble())).toFloat()
                withTransform({ rotate(ang, mid) }) {
                    val tri = androidx.compose.ui.graphics.Path().apply {
                        moveTo(mid.x - 5.dp.toPx(), mid.y - 3.dp.toPx())
                        lineTo(mid.x + 5.dp.toPx(), mid.y)
                        lineTo(mid.x - 5.dp.toPx(), mid.y + 3.dp.toPx())
                        close()
                    }
                    drawPath(tri, Color(0xFF0A84FF).copy(alpha = 0.85f))
                }
            }

            // The green start marker goes on the first track point as a halo, a solid dot and a
            // white center.
            drawCircle(Color(0xFF10C48F).copy(alpha = 0.20f), 11.dp.toPx(), points.first())
            drawCircle(Color(0xFF10C48F), 5.dp.toPx(), points.first())
            drawCircle(Color.White, 2.dp.toPx(), points.first())

            // Stop rings are drawn after the route so they stay visible over it.
            demoStops.forEach { s ->
                val c = Offset(s.x * w, s.y * h)
                drawCircle(Color(0xFFC99A2E).copy(alpha = 0.10f), 26.dp.toPx(), c)
                drawCircle(Color(0xFFC99A2E).copy(alpha = 0.55f), 6.dp.toPx(), c, style = Stroke(1.6f.dp.toPx()))
                drawCircle(Color(0xFFC99A2E), 3.dp.toPx(), c)
            }

            val maxSeg = points.size - 1
            val curProgress = drawProgress.value
            // The index is continuous, unlike steps above: with 10 points (maxSeg 9) and progress
            // 0.5, fIdx is 4.5, segI 4 and segT 0.5, so the head sits halfway between points 4 and
            // 5. At progress 1, segI is held at 8 and segT becomes 1, which places the head on the
            // last point. The track needs at least two points, or segI + 1 is out of range.
            val fIdx = (curProgress * maxSeg).coerceIn(0f, maxSeg.toFloat())
            val segI = fIdx.toInt().coerceAtMost(points.size - 2)
            val segT = fIdx - segI
            val a = points[segI]
            val b = points[segI + 1]
            val head = Offset(
                a.x + (b.x - a.x) * segT,
                a.y + (b.y - a.y) * segT
            )

            // The wide cyan trail covers only full segments behind the head, so the segment the
            // head is on gets no trail.
            for (i in 0 until segI) {
                drawLine(
                    color = Color(0xFF00BFDF).copy(alpha = 0.18f),
                    start = points[i],
                    end = points[i + 1],
                    strokeWidth = 6.dp.toPx(),
                    cap = StrokeCap.Round
                )
            }
            drawCircle(Color(0xFF00BFDF).copy(alpha = 0.16f), 20.dp.toPx(), head)
            drawCircle(Color(0xFF00BFDF).copy(alpha = 0.30f), 13.dp.toPx(), head, style = Stroke(1.dp.toPx()))
            drawCircle(Color.White, 6.dp.toPx(), head)
            drawCircle(Color(0xFF00BFDF), 4.dp.toPx(), head)

            if (segI < points.size - 1) {
                val ca = points[segI]
                val cb = points[segI + 1]
                // The chevron takes the angle of the segment under the head, so it points the way
                // the head is travelling.
                val ang = Math.toDegrees(
                    kotlin.math.atan2((cb.y - ca.y).toDouble(), (cb.x - ca.x).toDouble())
                ).toFloat()
                withTransform({ rotate(ang, head) }) {
                    val chev = androidx.compose.ui.graphics.Path().apply {
                        moveTo(head.x - 4.dp.toPx(), head.y - 8.dp.toPx())
                        lineTo(head.x + 7.dp.toPx(), head.y)
                        lineTo(head.x - 4.dp.toPx(), head.y + 8.dp.toPx())
                        close()
                    }
                    drawPath(chev, Color(0xFF00BFDF).copy(alpha = 0.9f))
                }
            }

            // The red pin sits at the end of the track, not at the head. With pv 0 the halo has
            // alpha 0.28 and a 23.8dp radius; with pv 1 it has alpha 0.10 and a 40.8dp radius, so
            // it grows while fading.
            val sp = points.last()
            val pv = pulse.value
            drawCircle(
                color = Color(0xFFFF3B4E).copy(alpha = (1f - pv) * 0.18f + 0.10f),
                radius = 34.dp.toPx() * (0.7f + 0.5f * pv),
                center = sp
            )
            drawCircle(Color(0xFFFF3B4E).copy(alpha = 0.35f), 20.dp.toPx(), sp, style = Stroke(1.dp.toPx()))
            drawCircle(Color.White, 9.dp.toPx(), sp)
            drawCircle(Color(0xFFFF3B4E), 6.dp.toPx(), sp)
            drawCircle(Color.White, 2.4f.dp.toPx(), sp)

            val bl = 16.dp.toPx()
            val bp = 10.dp.toPx()
            val bcol = Color(0xFF0A84FF).copy(alpha = 0.35f)
            // Each corner pairs an anchor inset by bp with sign factors that point both arms
            // inward: top-right uses (-1, 1), so its horizontal arm runs left and its vertical arm
            // runs down.
            listOf(
                Offset(bp, bp) to Pair(1f, 1f),
                Offset(w - bp, bp) to Pair(-1f, 1f),
                Offset(bp, h - bp) to Pair(1f, -1f),
                Offset(w - bp, h - bp) to Pair(-1f, -1f)
            ).forEach { (c, d) ->
                drawLine(bcol, c, Offset(c.x + d.first * bl, c.y), strokeWidth = 1.3f.dp.toPx())
                drawLine(bcol, c, Offset(c.x, c.y + d.second * bl), strokeWidth = 1.3f.dp.toPx())
            }
        }

        // Offset moves each label without changing layout, shifting it 54dp left and 44dp up from
        // the stop's position so it sits above and to the left of the ring.
        demoStops.forEach { s ->
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier
                    .offset(x = maxW * s.x - 54.dp, y = maxH * s.y - 44.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xF2FFFFFF))
                    .border(0.8f.dp, Color(0xFFC99A2E).copy(alpha = 0.45f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp)
            ) {
                Column {
                    Text(s.name, color = SuchaText, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "${s.duration} · ${s.time}",
                        color = Color(0xFF8A6A1E),
                        fontSize = 9.5.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }

        // The destination pill is anchored to the last track point, the same point as the red pin,
        // and is shifted 62dp left and 44dp up.
        val dest = demoTrack.last()
        androidx.compose.foundation.layout.Box(
            modifier = androidx.compose.ui.Modifier
                .offset(x = maxW * dest.first.toFloat() - 62.dp, y = maxH * dest.second.toFloat() - 44.dp)
                .clip(RoundedCornerShape(50))
                .background(
                    Brush.horizontalGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF)))
                )
                .border(0.8f.dp, Color(0x80FFFFFF), RoundedCornerShape(50))
                .padding(horizontal = 9.dp, vertical = 3.dp)
        ) {
            Text(
                "13800138000",
                color = Color.White,
                fontSize = 9.5.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
        }

        // The legend is pinned top-left; its dots use the route blue, the stop gold and the pin
        // red from the Canvas, each followed by its label.
        Row(
            modifier = androidx.compose.ui.Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xE6FFFFFF))
                .padding(horizontal = 7.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier
                    .size(5.dp).clip(RoundedCornerShape(50)).background(Color(0xFF0A84FF))
            )
            Spacer(modifier = androidx.compose.ui.Modifier.width(4.dp))
            Text("轨迹", color = SuchaText, fontSize = 10.5.sp)
            Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier
                    .size(5.dp).clip(RoundedCornerShape(50)).background(Color(0xFFC99A2E))
            )
            Spacer(modifier = androidx.compose.ui.Modifier.width(4.dp))
            Text("停留", color = SuchaText, fontSize = 10.5.sp)
            Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier
                    .size(5.dp).clip(RoundedCornerShape(50)).background(Color(0xFFFF3B4E))
            )
            Spacer(modifier = androidx.compose.ui.Modifier.width(4.dp))
            Text("当前位置", color = SuchaText, fontSize = 10.5.sp)
        }

        // The footer sits bottom-right and shows whatever text the caller passes in now.
        Text(
            "DEMO GPS · $now",
            modifier = androidx.compose.ui.Modifier.align(Alignment.BottomEnd).padding(8.dp),
            color = SuchaCyanDeep.copy(alpha = 0.7f),
            fontSize = 9.5.sp,
            fontFamily = FontFamily.Monospace
        )
}
