package com.caldavia.sucha.ui.query

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.PillShape
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen

/**
 * Full-width pill button that pulses a red glow while active. Taps are accepted only while it is
 * active and not busy.
 */
@Composable
private fun SosActionButton(
    label: String,
    active: Boolean,
    busy: Boolean,
    onClick: () -> Unit
) {
    val transition = rememberInfiniteTransition(label = "sosButtonPulse")
    // The pulse alpha goes from 0.4 to 1 over 1100 ms and back again, so one full cycle takes 2200
    // ms. The transition keeps running even while the button is inactive, when its value is
    // unused.
    val pulse by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1100, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "sosButtonPulseAlpha"
    )
    // While busy the button still looks active but ignores taps, so repeated presses cannot fire
    // onClick again.
    val clickable = active && !busy
    // The shadow comes before clip so the glow is drawn outside the pill and not cut off. Its
    // alpha is pulse × 0.30, which ranges from 0.12 to 0.30.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .then(
                if (active) Modifier.shadow(
                    elevation = 22.dp,
                    shape = PillShape,
                    ambientColor = Color(0xFFDC2626).copy(alpha = pulse * 0.30f),
                    spotColor = Color(0xFFDC2626).copy(alpha = pulse * 0.30f)
                ) else Modifier
            )
            .clip(PillShape)
            .background(
                if (active) Brush.horizontalGradient(listOf(Color(0xFFDC2626), Color(0xFFB91C1C)))
                else Brush.horizontalGradient(listOf(Color(0xFFFDECEC), Color(0xFFFDECEC)))
            )
            .border(1.dp, Color(0x66FFFFFF), PillShape)
            .clickable(enabled = clickable) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = if (active) 0.92f else 0.35f))
            )
            Spacer(Modifier.width(10.dp))
            Text(
                label,
                color = if (active) Color.White else SuchaGrayText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.5.sp
            )
        }
    }
}

@Composable
private fun SosSentBanner() {
    HudCard(accent = SuchaGreen, elevation = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // With a null content description, screen readers skip the icon and the text beside it
            // carries the message.
            Icon(Icons.Default.CheckCircle, null, tint = SuchaGreen, modifier = Modifier.size(26.dp))
            Spacer(Modifier.width(12.dp))
            Text("求救已發送", color = SuchaGreen, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
        }
    }
}
