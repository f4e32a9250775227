package com.caldavia.sucha.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.ui.theme.AuroraCyanGlow
import com.caldavia.sucha.ui.theme.AuroraPurpleGlow
import com.caldavia.sucha.ui.theme.PageGradient
import com.caldavia.sucha.ui.theme.SuchaGridLine

/** The page backdrop behind the HUD screens: the page gradient, a faint grid and two soft glows. */
@Composable
fun TechBackground(modifier: Modifier = Modifier) {
    Canvas(modifier.fillMaxSize().background(PageGradient)) {
        val step = 28.dp.toPx()
        var x = 0f
        while (x <= size.width) {
            drawLine(SuchaGridLine, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
            x += step
        }
        var y = 0f
        while (y <= size.height) {
            drawLine(SuchaGridLine, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
            y += step
        }
        val r = size.minDimension * 0.7f
        drawCircle(
            Brush.radialGradient(listOf(AuroraCyanGlow, Color.Transparent), Offset(size.width, 0f), r),
            r, Offset(size.width, 0f),
        )
        drawCircle(
            Brush.radialGradient(listOf(AuroraPurpleGlow, Color.Transparent), Offset(0f, size.height * 0.55f), r),
            r, Offset(0f, size.height * 0.55f),
        )
    }
}
