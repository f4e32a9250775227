package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.ui.theme.SuchaRed

/** 红色定位针：120dp 方框，针尖落在方框中心（调用方按 60dp 偏移对准坐标点）。 */
@Composable
fun TechRedMarker(modifier: Modifier = Modifier) {
    Canvas(modifier.size(120.dp)) {
        val c = Offset(size.width / 2, size.height / 2)
        val r = 14.dp.toPx()
        val head = Offset(c.x, c.y - 26.dp.toPx())
        drawCircle(SuchaRed.copy(alpha = 0.18f), radius = 10.dp.toPx(), center = c)
        drawCircle(SuchaRed.copy(alpha = 0.45f), radius = 10.dp.toPx(), center = c, style = Stroke(1.dp.toPx()))
        val pin = Path().apply {
            moveTo(c.x, c.y)
            lineTo(head.x - r * 0.8f, head.y + r * 0.6f)
            lineTo(head.x + r * 0.8f, head.y + r * 0.6f)
            close()
        }
        drawPath(pin, SuchaRed)
        drawCircle(SuchaRed, radius = r, center = head)
        drawCircle(Color.White, radius = r * 0.42f, center = head)
    }
}
