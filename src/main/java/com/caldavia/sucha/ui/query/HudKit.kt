package com.caldavia.sucha.ui.query

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.theme.SuchaCardBg
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaCyanSoft
import com.caldavia.sucha.ui.theme.SuchaDivider
import com.caldavia.sucha.ui.theme.SuchaFieldBg
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

// The query pages' HUD kit: glass cards, a header with back button, input pill, buttons, pills and
// the label/value table the query results are shown in.

/** Page header: back arrow, title with its English code line and a subtitle; [trailing] sits at the end. */
@Composable
fun HudQueryHeader(
    title: String,
    english: String = "",
    subtitle: String = "",
    onBack: () -> Unit,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(start = 8.dp, end = 16.dp, top = 8.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = SuchaText) }
        Spacer(Modifier.width(4.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = SuchaText, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            if (english.isNotBlank()) {
                Text(english, color = SuchaCyanDeep, fontSize = 9.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.2.sp)
            }
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp)
            }
        }
        trailing?.invoke()
    }
}

/** Glass card with an accent border and optional monospace [label] line on top. */
@Composable
fun HudCard(
    modifier: Modifier = Modifier,
    label: String? = null,
    accent: Color = SuchaCyan,
    padding: Dp = 16.dp,
    elevation: Dp = 8.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    Column(
        modifier
            .fillMaxWidth()
            .shadow(elevation, shape, ambientColor = accent.copy(alpha = 0.2f), spotColor = accent.copy(alpha = 0.2f))
            .clip(shape)
            .background(SuchaCardBg)
            .border(0.8.dp, accent.copy(alpha = 0.28f), shape)
            .padding(padding),
    ) {
        if (!label.isNullOrBlank()) {
            Text(label, color = accent, fontSize = 9.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.1.sp)
            Spacer(Modifier.height(8.dp))
        }
        content()
    }
}

/** Round icon tile holding an asset icon. */
@Composable
fun HudIconCore(asset: String, size: Dp = 48.dp, iconSize: Dp = 24.dp, color: Color = SuchaCyan) {
    Box(
        Modifier
            .size(size)
            .clip(CircleShape)
            .background(Brush.linearGradient(listOf(SuchaCyanSoft, color.copy(alpha = 0.16f))))
            .border(0.8.dp, color.copy(alpha = 0.35f), CircleShape),
        contentAlignment = Alignment.Center,
    ) { AssetImage(asset, Modifier.size(iconSize)) }
}

/** Small state pill; [pulse] adds a blinking dot before the text. */
@Composable
fun HudStatePill(text: String, color: Color, mono: Boolean = true, pulse: Boolean = true) {
    Row(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.10f))
            .border(0.8.dp, color.copy(alpha = 0.35f), RoundedCornerShape(50))
            .padding(horizontal = 9.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (pulse) {
            HudPulseDot(color = color, dotSize = 5.dp)
            Spacer(Modifier.width(5.dp))
        }
        Text(
            text, color = color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = if (mono) FontFamily.Monospace else FontFamily.Default,
        )
    }
}

/** A dot that fades in and out. */
@Composable
fun HudPulseDot(color: Color, dotSize: Dp = 6.dp) {
    val alpha by rememberInfiniteTransition(label = "hud-pulse-dot").animateFloat(
        initialValue = 1f, targetValue = 0.3f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse),
        label = "hud-pulse-dot-alpha",
    )
    Box(Modifier.size(dotSize).alpha(alpha).clip(CircleShape).background(color))
}

/** Section title: Chinese tag, monospace code, and an optional trailing part at the end. */
@Composable
fun HudSectionTitle(tag: String, eng: String, trailing: (@Composable () -> Unit)? = null) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(width = 3.dp, height = 14.dp).clip(RoundedCornerShape(2.dp)).background(SuchaCyan))
        Spacer(Modifier.width(8.dp))
        Text(tag, color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.width(8.dp))
        Text(eng, color = SuchaGrayText, fontSize = 9.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.sp)
        Spacer(Modifier.weight(1f))
        trailing?.invoke()
    }
}

/** Label/value rows; a field's colour tints its value; a blank value shows a dash. */
@Composable
fun HudFieldTable(fields: List<ResultField>, accent: Color = SuchaCyan) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(SuchaFieldBg.copy(alpha = 0.5f))
            .border(0.6.dp, accent.copy(alpha = 0.18f), RoundedCornerShape(12.dp)),
    ) {
        fields.forEachIndexed { index, field ->
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(field.label, color = SuchaSubText, fontSize = 13.sp, modifier = Modifier.width(96.dp))
                Text(
                    field.value.ifBlank { "—" },
                    color = field.valueColor ?: SuchaText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
            }
            if (index != fields.lastIndex) Box(Modifier.fillMaxWidth().height(0.6.dp).background(SuchaDivider))
        }
    }
}

/** Rounded input pill; [trailing] sits inside at the end. */
@Composable
fun HudInputPill(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    modifier: Modifier = Modifier,
    keyboard: KeyboardType = KeyboardType.Text,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(50))
            .background(SuchaFieldBg)
            .border(0.8.dp, SuchaCyan.copy(alpha = 0.3f), RoundedCornerShape(50))
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            if (value.isEmpty()) Text(hint, color = SuchaGrayText, fontSize = 15.sp)
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                singleLine = true,
                textStyle = TextStyle(color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
                cursorBrush = SolidColor(SuchaCyan),
                keyboardOptions = KeyboardOptions(keyboardType = keyboard),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        trailing?.invoke()
    }
}

/** Main action: a cyan gradient pill; [loading] shows a spinner and ignores taps. */
@Composable
fun HudPrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    onClick: () -> Unit,
) {
    val active = enabled && !loading
    Box(
        modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(50))
            .background(Brush.horizontalGradient(listOf(SuchaCyan, SuchaCyanDeep)))
            .alpha(if (active) 1f else 0.55f)
            .clickable(enabled = active, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (loading) {
                CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
            }
            Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Centered spinner with a line of text. */
@Composable
fun HudLoading(text: String, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        CircularProgressIndicator(Modifier.size(28.dp), color = SuchaCyan, strokeWidth = 2.5.dp)
        Spacer(Modifier.height(12.dp))
        Text(text, color = SuchaSubText, fontSize = 13.sp)
    }
}

/** Empty or failed state: icon, title and a line of explanation. */
@Composable
fun HudEmptyState(title: String, subtitle: String, icon: String, modifier: Modifier = Modifier) {
    Column(
        modifier.padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        HudIconCore(icon, size = 64.dp, iconSize = 30.dp)
        Spacer(Modifier.height(14.dp))
        Text(title, color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(subtitle, color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp)
    }
}

/** The entrance progress of a card, 0 → 1, starting after [delayMillis]. */
@Composable
fun rememberGlassEntrance(delayMillis: Int = 0): Animatable<Float, *> {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(360, delayMillis = delayMillis)) }
    return progress
}

/** Fades [modifier]'s content in while sliding it [dx] pixels from the side, by [entrance]. */
fun glassEntrance(modifier: Modifier, entrance: Animatable<Float, *>, dx: Float = 0f, dy: Float = 0f): Modifier =
    modifier.graphicsLayer {
        val p = entrance.value
        alpha = p
        translationX = (1f - p) * dx
        translationY = (1f - p) * dy
    }

/** A coordinate with six decimals, or "--" when there is none. */
fun formatCoord(value: Double?): String = value?.let { "%.6f".format(it) } ?: "--"

/** A phone number with its middle four digits hidden (138****5678), or a dash when there is none. */
fun maskOrDash(phone: String?): String {
    val p = phone?.trim().orEmpty()
    if (p.isEmpty()) return "—"
    return if (p.length >= 7) p.take(3) + "****" + p.takeLast(4) else p
}
