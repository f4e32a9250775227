package com.caldavia.sucha.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.BrandGradient
import com.caldavia.sucha.ui.theme.GlassBorder
import com.caldavia.sucha.ui.theme.GlassFill
import com.caldavia.sucha.ui.theme.PillShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaCyanSoft
import com.caldavia.sucha.ui.theme.SuchaDivider
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/** Primary action: brand gradient pill, white text; loading shows a spinner and ignores taps. */
@Composable
fun GradientButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    onClick: () -> Unit,
) {
    val active = enabled && !loading
    Box(
        modifier
            .height(46.dp)
            .clip(PillShape)
            .background(BrandGradient)
            .alpha(if (active) 1f else 0.55f)
            .clickable(enabled = active, onClick = onClick)
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (loading) {
                CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
            }
            Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        }
    }
}

/** Secondary action: pale glass pill with a cyan outline and cyan text. */
@Composable
fun SoftButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Box(
        modifier
            .height(44.dp)
            .clip(PillShape)
            .background(SuchaCyanSoft)
            .border(0.8.dp, SuchaCyan.copy(alpha = 0.30f), PillShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = SuchaCyanDeep, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** Text button with a leading icon on a transparent pill with a thin outline. */
@Composable
fun GhostButton(text: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Row(
        modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(PillShape)
            .border(0.8.dp, GlassBorder, PillShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = SuchaCyanDeep, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, color = SuchaCyanDeep, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
    }
}

/** Round check mark used for "I have read and agree" rows; tapping calls onClick. */
@Composable
fun CircleCheckbox(checked: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Box(
        modifier
            .size(18.dp)
            .clip(CircleShape)
            .then(if (checked) Modifier.background(BrandGradient) else Modifier.border(1.2.dp, SuchaGrayText, CircleShape))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (checked) Icon(Icons.Filled.Check, contentDescription = "已勾选", tint = Color.White, modifier = Modifier.size(12.dp))
    }
}

/** Section heading: accent bar, title, and an optional monospace code at the end of the row. */
@Composable
fun SectionTitle(title: String, modifier: Modifier = Modifier, subtitle: String? = null) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(3.dp, 14.dp).clip(RoundedCornerShape(2.dp)).background(BrandGradient))
        Spacer(Modifier.width(8.dp))
        Text(title, color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.3.sp)
        if (!subtitle.isNullOrBlank()) {
            Spacer(Modifier.weight(1f))
            Text(
                subtitle,
                color = SuchaCyanDeep.copy(alpha = 0.55f),
                fontSize = 9.5.sp,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 1.4.sp,
            )
        }
    }
}

/** Section heading with the tag as a small pill after the title. */
@Composable
fun SectionHeader(title: String, modifier: Modifier = Modifier, tag: String? = null) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.3.sp)
        if (!tag.isNullOrBlank()) {
            Spacer(Modifier.width(8.dp))
            TagChip(tag, SuchaCyanDeep, SuchaCyan.copy(alpha = 0.10f))
        }
        Spacer(Modifier.weight(1f))
        Box(Modifier.width(40.dp).height(1.dp).background(Brush.horizontalGradient(listOf(SuchaCyan.copy(alpha = 0.35f), Color.Transparent))))
    }
}

/** Small label chip. */
@Composable
fun TagChip(label: String, color: Color, backgroundColor: Color, modifier: Modifier = Modifier) {
    Box(
        modifier
            .clip(RoundedCornerShape(6.dp))
            .background(backgroundColor)
            .padding(horizontal = 6.dp, vertical = 2.dp),
    ) {
        Text(label, color = color, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** An asset icon centred in a soft rounded tile. */
@Composable
fun IconBadge(icon: String, modifier: Modifier = Modifier, size: Dp = 40.dp, iconSize: Dp = 22.dp) {
    Box(
        modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.3f))
            .background(SuchaCyanSoft)
            .border(0.8.dp, GlassBorder, RoundedCornerShape(size * 0.3f)),
        contentAlignment = Alignment.Center,
    ) {
        AssetImage(icon, Modifier.size(iconSize))
    }
}

/** Hairline row divider, inset from the start (and end). */
@Composable
fun DividerLine(modifier: Modifier = Modifier, start: Dp = 0.dp, end: Dp = 0.dp) {
    Box(modifier.fillMaxWidth().padding(start = start, end = end).height(0.8.dp).background(SuchaDivider))
}

/** Spinner with a message, centred in the space it is given. */
@Composable
fun LoadingView(message: String = "加载中…", modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        CircularProgressIndicator(Modifier.size(28.dp), color = SuchaCyan, strokeWidth = 2.5.dp)
        Spacer(Modifier.height(12.dp))
        Text(message, color = SuchaSubText, fontSize = 13.sp)
    }
}

/** Full empty / error state: icon, title, description and one action button. */
@Composable
fun EmptyState(
    title: String,
    desc: String,
    iconAsset: String,
    buttonText: String,
    onButton: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        AssetImage(iconAsset, Modifier.size(64.dp))
        Spacer(Modifier.height(16.dp))
        Text(title, color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        if (desc.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(desc, color = SuchaSubText, fontSize = 12.5.sp, lineHeight = 18.sp, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(20.dp))
        GradientButton(buttonText, Modifier.width(160.dp), onClick = onButton)
    }
}

/** A one-line hint in a soft panel, for an empty list. */
@Composable
fun EmptyHint(text: String, color: Color = SuchaGrayText, modifier: Modifier = Modifier) {
    Box(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(GlassFill)
            .padding(vertical = 18.dp, horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = color, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}
