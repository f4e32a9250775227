package com.caldavia.sucha.ui.tech

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.theme.BrandGradient
import com.caldavia.sucha.ui.theme.HudCardGradient
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanSoft
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaText
import com.caldavia.sucha.ui.theme.hudCutShape
import com.caldavia.sucha.ui.theme.softShadow
import java.util.Locale

// ========================= 形状与底板 =========================

/** HUD chip / card shape: top-left and bottom-right corners cut by `cut`, the other two rounded by `r`. */
fun cutCornerShape(r: Dp, cut: Dp): Shape = hudCutShape(radius = r, cut = cut)

/**
 * HUD panel backing: tinted soft shadow of `elevation`, the `fill`, a thin tinted border and, with
 * showCorners, corner marks of cornerLength drawn cornerInset inside the edge in cornerColor.
 */
fun Modifier.hudDepth(
    shape: Shape,
    tint: Color = SuchaCyan,
    elevation: Dp = 12.dp,
    fill: Brush = HudCardGradient,
    showCorners: Boolean = false,
    cornerLength: Dp = 12.dp,
    cornerInset: Dp = 8.dp,
    cornerColor: Color = tint.copy(alpha = 0.5f),
): Modifier = this
    .softShadow(elevation = elevation, shape = shape, color = tint.copy(alpha = 0.18f))
    .clip(shape)
    .background(fill)
    .border(0.8.dp, tint.copy(alpha = 0.22f), shape)
    .drawWithContent {
        drawContent()
        if (showCorners) drawHudCorners(cornerColor, cornerLength.toPx(), 1.2.dp.toPx(), true, cornerInset.toPx())
    }

private fun DrawScope.drawHudCorners(color: Color, length: Float, stroke: Float, round: Boolean, inset: Float) {
    val cap = if (round) StrokeCap.Round else StrokeCap.Square
    val l = inset
    val t = inset
    val r = size.width - inset
    val b = size.height - inset
    fun line(x1: Float, y1: Float, x2: Float, y2: Float) = drawLine(color, Offset(x1, y1), Offset(x2, y2), stroke, cap)
    line(l, t, l + length, t); line(l, t, l, t + length)
    line(r, t, r - length, t); line(r, t, r, t + length)
    line(l, b, l + length, b); line(l, b, l, b - length)
    line(r, b, r - length, b); line(r, b, r, b - length)
}

/** Corner marks over the whole parent box (drawn above what came before in the Box). */
@Composable
fun BoxScope.HudCorners(
    color: Color,
    length: Dp,
    modifier: Modifier = Modifier,
    stroke: Dp = 1.dp,
    radius: Dp = 0.dp,
    inset: Dp = 0.dp,
) {
    Canvas(modifier.matchParentSize()) {
        drawHudCorners(color, length.toPx(), stroke.toPx(), radius > 0.dp, inset.toPx() + stroke.toPx() / 2f)
    }
}

/** A faintly tinted frame with corner marks around its content. */
@Composable
fun HudFrame(
    modifier: Modifier = Modifier,
    color: Color = SuchaCyan.copy(alpha = 0.28f),
    length: Dp = 12.dp,
    stroke: Dp = 1.dp,
    inset: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    Box(modifier.background(color.copy(alpha = color.alpha * 0.18f))) {
        Box(Modifier.padding(12.dp)) { content() }
        HudCorners(color, length, stroke = stroke, inset = inset)
    }
}

// ========================= 文字 =========================

/** Monospace text; size in sp, letterSpacing in sp. */
@Composable
fun MonoText(
    text: String,
    color: Color,
    size: Float,
    weight: FontWeight = FontWeight.Normal,
    modifier: Modifier = Modifier,
    letterSpacing: Float = 0f,
) {
    Text(
        text,
        modifier = modifier,
        color = color,
        fontSize = size.sp,
        fontWeight = weight,
        fontFamily = FontFamily.Monospace,
        letterSpacing = letterSpacing.sp,
        maxLines = 1,
    )
}

/** A number in the brand gradient. */
@Composable
fun HudGradientNumber(text: String, modifier: Modifier = Modifier, fontSizeSp: Float = 22f) {
    Text(
        text,
        modifier = modifier,
        style = TextStyle(brush = BrandGradient, fontSize = fontSizeSp.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace),
    )
}

/** A monospace value followed by its unit, baselines aligned. */
@Composable
fun MonoReadout(
    value: String,
    modifier: Modifier = Modifier,
    unit: String = "",
    valueColor: Color = SuchaText,
    valueSizeSp: Float = 20f,
    unitSizeSp: Float = 11f,
) {
    Row(modifier) {
        Text(
            value,
            modifier = Modifier.alignByBaseline(),
            color = valueColor,
            fontSize = valueSizeSp.sp,
            fontWeight = FontWeight.Black,
            fontFamily = FontFamily.Monospace,
        )
        if (unit.isNotEmpty()) {
            Spacer(Modifier.width(3.dp))
            Text(unit, modifier = Modifier.alignByBaseline(), color = SuchaGrayText, fontSize = unitSizeSp.sp)
        }
    }
}

/** A number that counts up to target, shown with `decimals` places and a soft glow in glowColor. */
@Composable
fun AnimatedCounter(
    target: Float,
    modifier: Modifier = Modifier,
    color: Color = SuchaCyan,
    fontSize: Float = 28f,
    decimals: Int = 0,
    glowAlpha: Float = 0.4f,
    glowColor: Color = color,
) {
    val value by animateFloatAsState(target, tween(900), label = "counter")
    Text(
        String.format(Locale.US, "%.${decimals}f", value),
        modifier = modifier,
        style = TextStyle(
            color = color,
            fontSize = fontSize.sp,
            fontWeight = FontWeight.Black,
            fontFamily = FontFamily.Monospace,
            shadow = androidx.compose.ui.graphics.Shadow(glowColor.copy(alpha = glowAlpha), Offset.Zero, 18f),
        ),
    )
}

// ========================= 状态药丸与图标块 =========================

/** Status pill: a dot and a monospace label in `color`; with pulse the dot breathes. */
@Composable
fun StatusPill(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = SuchaCyan,
    pulse: Boolean = false,
) {
    val dotAlpha = if (pulse) {
        val transition = rememberInfiniteTransition(label = "statusPill")
        val a by transition.animateFloat(
            1f, 0.25f,
            infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse),
            label = "statusPillDot",
        )
        a
    } else 1f
    Row(
        modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.10f))
            .border(0.7.dp, color.copy(alpha = 0.32f), RoundedCornerShape(50))
            .padding(horizontal = 9.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(6.dp).alpha(dotAlpha).clip(CircleShape).background(color))
        Spacer(Modifier.width(6.dp))
        Text(
            text,
            color = color,
            fontSize = 9.5.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.2.sp,
            maxLines = 1,
        )
    }
}

/** An asset icon centred in a rounded soft tile, optionally tinted. */
@Composable
fun HudIconTile(
    assetPath: String,
    modifier: Modifier = Modifier,
    tileSize: Dp = 44.dp,
    iconSize: Dp = 24.dp,
    radius: Dp = 14.dp,
    iconTint: Color? = null,
) {
    Box(
        modifier
            .size(tileSize)
            .clip(RoundedCornerShape(radius))
            .background(SuchaCyanSoft)
            .border(0.8.dp, SuchaCyan.copy(alpha = 0.22f), RoundedCornerShape(radius)),
        contentAlignment = Alignment.Center,
    ) {
        AssetImage(assetPath, Modifier.size(iconSize), tint = iconTint)
    }
}
