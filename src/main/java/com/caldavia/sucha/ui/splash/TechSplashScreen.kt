package com.caldavia.sucha.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.AssetImage
import kotlinx.coroutines.launch

private val SplashBgTop = Color(0xFF04121C)
private val SplashBgBottom = Color(0xFF0A2433)
private val SplashCyan = Color(0xFF00E5FF)
private val SplashText = Color(0xFFF2F7FF)

/** Start-up self-check lines, each shown once the progress has run appearDelayMillis. */
private val BootLines = listOf(
    BootLineSpec("01", "定位引擎初始化", 150),
    BootLineSpec("02", "安全通道握手", 520),
    BootLineSpec("03", "守护服务就绪", 900),
    BootLineSpec("04", "界面加载完成", 1320),
)

/** Length in ms of the progress run (animateProgress: 240 ms delay + 1560 ms). */
private const val PROGRESS_MILLIS = 1800f

/**
 * The start screen MainActivity lays over the app for its first seconds: dark HUD backdrop with a
 * turning ring and scan line, the logo and brand fading in, boot lines and a progress bar that
 * ends in a short pulse. With animate = false everything stands at its end state.
 */
@Composable
fun TechSplashScreen(animate: Boolean, modifier: Modifier = Modifier) {
    val logoIn = remember { Animatable(0f) }
    val brandIn = remember { Animatable(0f) }
    val progress = remember { Animatable(0f) }
    val finishPulse = remember { Animatable(0f) }

    val transition = rememberInfiniteTransition(label = "techSplash")
    val scan = transition.animateFloat(0f, 1f, infiniteRepeatable(tween(1800, easing = LinearEasing)), label = "scan")
    val spin = transition.animateFloat(0f, 360f, infiniteRepeatable(tween(6000, easing = LinearEasing)), label = "spin")
    val glow = transition.animateFloat(0.35f, 1f, infiniteRepeatable(tween(1200), RepeatMode.Reverse), label = "glow")
    val drift = transition.animateFloat(0f, 1f, infiniteRepeatable(tween(4000, easing = LinearEasing)), label = "drift")

    LaunchedEffect(animate) {
        if (animate) {
            launch { animateLogoIn(logoIn) }
            launch { animateBrandIn(brandIn) }
            animateProgress(progress)
            animateFinishPulse(finishPulse)
        } else {
            logoIn.snapTo(1f)
            brandIn.snapTo(1f)
            progress.snapTo(1f)
        }
    }

    val drawCallback = remember { TechSplashDrawCallback(progress, finishPulse, scan, spin, glow, drift) }
    Box(modifier) {
        Canvas(Modifier.fillMaxSize()) { drawCallback(this) }
        Column(
            Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier
                    .size(88.dp)
                    .scale(0.6f + 0.4f * logoIn.value)
                    .alpha(logoIn.value)
                    .clip(RoundedCornerShape(24.dp)),
            ) { AssetImage("static/logo/logo.png", Modifier.fillMaxSize()) }
            Spacer(Modifier.height(18.dp))
            Column(Modifier.alpha(brandIn.value), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("速查定位", color = SplashText, fontSize = 24.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                Spacer(Modifier.height(6.dp))
                Text(
                    "SUCHA · POSITIONING",
                    color = SplashCyan.copy(alpha = 0.75f),
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 2.sp,
                )
            }
        }
        Column(
            Modifier.align(Alignment.BottomStart).padding(start = 28.dp, bottom = 84.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            val elapsed = progress.value * PROGRESS_MILLIS
            BootLines.forEach { line ->
                if (elapsed >= line.appearDelayMillis) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("[${line.index}]", color = SplashCyan.copy(alpha = 0.7f), fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                        Spacer(Modifier.width(8.dp))
                        Text(line.label, color = SplashText.copy(alpha = 0.8f), fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                        Spacer(Modifier.width(8.dp))
                        Text("OK", color = Color(0xFF10C48F), fontSize = 10.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Draws the splash backdrop. progress and finishPulse are the progress run and the closing pulse;
 * the four states are the infinite scan (0..1), spin (degrees), glow (0.35..1) and grid drift (0..1).
 */
internal fun drawTechSplash(
    progress: Animatable<Float, AnimationVector1D>,
    finishPulse: Animatable<Float, AnimationVector1D>,
    scanState: State<*>,
    spinState: State<*>,
    glowState: State<*>,
    driftState: State<*>,
    drawScope: DrawScope,
): Any? = with(drawScope) {
    val scan = scanState.value as Float
    val spin = spinState.value as Float
    val glow = glowState.value as Float
    val drift = driftState.value as Float
    val w = size.width
    val h = size.height

    drawRect(Brush.verticalGradient(listOf(SplashBgTop, SplashBgBottom)))

    // Grid drifting slowly downwards.
    val step = 32.dp.toPx()
    val gridColor = SplashCyan.copy(alpha = 0.06f)
    var x = 0f
    while (x <= w) { drawLine(gridColor, Offset(x, 0f), Offset(x, h), 1f); x += step }
    var y = -step + drift * step
    while (y <= h) { drawLine(gridColor, Offset(0f, y), Offset(w, y), 1f); y += step }

    // Turning rings around the logo.
    val center = Offset(w / 2f, h / 2f - 40.dp.toPx())
    val r = 92.dp.toPx()
    drawCircle(SplashCyan.copy(alpha = 0.10f * glow), r * 1.25f, center)
    drawCircle(SplashCyan.copy(alpha = 0.25f), r, center, style = Stroke(1.dp.toPx()))
    rotate(spin, center) {
        drawArc(
            SplashCyan.copy(alpha = 0.8f), 0f, 70f, false,
            topLeft = Offset(center.x - r, center.y - r), size = Size(r * 2, r * 2),
            style = Stroke(2.5.dp.toPx(), cap = StrokeCap.Round),
        )
        drawArc(
            SplashCyan.copy(alpha = 0.45f), 180f, 40f, false,
            topLeft = Offset(center.x - r, center.y - r), size = Size(r * 2, r * 2),
            style = Stroke(2.dp.toPx(), cap = StrokeCap.Round),
        )
    }

    // Scan line sweeping down the screen.
    val sy = scan * h
    drawRect(
        Brush.verticalGradient(listOf(Color.Transparent, SplashCyan.copy(alpha = 0.16f), Color.Transparent), sy - 40f, sy + 40f),
        topLeft = Offset(0f, sy - 40f), size = Size(w, 80f),
    )

    // Progress bar near the bottom.
    val barY = h - 56.dp.toPx()
    val barL = 28.dp.toPx()
    val barW = w - 2 * barL
    val barH = 3.dp.toPx()
    drawRect(SplashCyan.copy(alpha = 0.15f), Offset(barL, barY), Size(barW, barH))
    drawRect(
        Brush.horizontalGradient(listOf(Color(0xFF2F7BFF), SplashCyan), barL, barL + barW),
        Offset(barL, barY), Size(barW * progress.value, barH),
    )

    // Closing pulse: a ring flashing out from the logo.
    val pulse = finishPulse.value
    if (pulse > 0f) {
        drawCircle(SplashCyan.copy(alpha = 0.5f * pulse), r * (1f + 0.6f * pulse), center, style = Stroke(3.dp.toPx()))
    }
}
