package com.caldavia.sucha.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.tech.HudCorners
import com.caldavia.sucha.ui.theme.GlassCardGradient
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.softShadow

/**
 * The glass card of the light HUD pages. The shape is rounded by radius unless a shape is given;
 * accent tints the border (stronger with highlight); title is a small monospace code line at the
 * top; showCorners adds HUD corner marks; onClick makes the whole card tappable.
 */
@Composable
fun SuchaCard(
    modifier: Modifier = Modifier,
    padding: Dp = 16.dp,
    radius: Dp = 20.dp,
    shape: Shape = RoundedCornerShape(radius),
    accent: Color = SuchaCyan,
    highlight: Boolean = false,
    showCorners: Boolean = false,
    title: String? = null,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Box(
        modifier
            .fillMaxWidth()
            .softShadow(elevation = if (highlight) 14.dp else 8.dp, shape = shape, color = accent.copy(alpha = if (highlight) 0.22f else 0.10f))
            .clip(shape)
            .background(GlassCardGradient)
            .border(if (highlight) 1.2.dp else 0.8.dp, accent.copy(alpha = if (highlight) 0.42f else 0.18f), shape)
            .let { if (onClick != null) it.clickable(onClick = onClick) else it },
    ) {
        Column(Modifier.fillMaxWidth().padding(padding)) {
            if (!title.isNullOrBlank()) {
                Text(
                    title,
                    color = accent.copy(alpha = 0.55f),
                    fontSize = 9.5.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.4.sp,
                )
                Spacer(Modifier.height(8.dp))
            }
            content()
        }
        if (showCorners) HudCorners(accent.copy(alpha = 0.42f), 14.dp, stroke = 1.dp, inset = 6.dp)
    }
}
