/*
 * Draws small Compose indicators for a LocationFix: bordered one-line chips, a row that combines
 * them, and a red warning line. It also provides a plain-text summary helper. LocationTrustRow
 * passes the fix's accuracy, source and age texts to LocationMetaChip. That chip draws nothing for
 * blank text, so any empty field drops out of the row. Accuracy color follows fix.trust.
 */
package com.caldavia.sucha.ui.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.core.loc.FixTrust
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed

/**
 * 位置可信度/来源芯片。text 为空时不渲染，便于调用方直接传可选信息。
 */
@Composable
fun LocationMetaChip(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = SuchaCyan
) {
    // Returning before any layout means a blank chip emits no child, so the caller's row adds no
    // extra spacedBy gap for it.
    if (text.isBlank()) return
    val shape = cutCornerShape(5.dp, 2.dp)
    // Clipping comes before background so the 10% tint fills only the cut-corner shape; the border
    // uses the same color at 30%.
    Row(
        modifier = modifier
            .clip(shape)
            .background(color.copy(alpha = 0.10f))
            .border(0.8.dp, color.copy(alpha = 0.30f), shape)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 10.5.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 0.2.sp,
            maxLines = 1
        )
    }
}

/**
 * 统一展示“来源 / 精度 / 时间”三件套。调用方只需要把 LocationFix 交进来。
 */
@Composable
fun LocationTrustRow(
    fix: LocationFix,
    modifier: Modifier = Modifier,
    label: String? = null,
    showAge: Boolean = true
) {
    // Only the accuracy chip uses this color: HIGH and MEDIUM share cyan, while LOW turns orange.
    val trustColor = when (fix.trust) {
        FixTrust.HIGH, FixTrust.MEDIUM -> SuchaCyan
        FixTrust.LOW -> SuchaOrange
    }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null or blank label adds no chip; otherwise the gray label chip comes first.
        if (!label.isNullOrBlank()) {
            LocationMetaChip(label, color = SuchaGrayText)
        }
        LocationMetaChip(fix.accuracyText, color = trustColor)
        LocationMetaChip(fix.sourceLabel, color = SuchaCyan)
        // Passing showAge = false leaves only the label, accuracy and source chips.
        if (showAge) {
            LocationMetaChip(fix.ageText, color = SuchaGrayText)
        }
    }
}

/**
 * A bold red glyph, a 4.dp gap, then the message on a single line in the same red.
 */
@Composable
fun MockLocationWarning(
    modifier: Modifier = Modifier,
    message: String = "疑似模拟位置"
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "⚠",
            color = SuchaRed,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = message,
            color = SuchaRed,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1
        )
    }
}

/** 文案兜底：把可选的坐标系与 summary 拼接成短文本 */
fun LocationFix.trustSummary(includeCoordSystem: String? = null): String {
    return buildString {
        // The " · " separator is added only with a non-blank prefix: "WGS84" and a summary of "±5
        // m" give "WGS84 · ±5 m", and null gives just the summary.
        if (!includeCoordSystem.isNullOrBlank()) {
            append(includeCoordSystem)
            append(" · ")
        }
        append(summary)
    }
}
