package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.tech.cutCornerShape

/** ---------------- 下单页 ---------------- */
@Composable
private fun AmountRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = SBSub, fontSize = 14.sp)
        // The weighted spacer pushes the value to the trailing edge, whatever the label's length.
        Spacer(Modifier.weight(1f))
        MonoText(value, color = SBText, size = 13f, weight = FontWeight.Medium, letterSpacing = 0.6f)
    }
}

@Composable
private fun PayRow(
    label: String,
    badge: String,
    badgeColor: Color,
    selected: Boolean,
    available: Boolean,
    onClick: () -> Unit,
) {
    val shape = cutCornerShape(11.dp, cut = 4.dp)
    // Taps are ignored while the row is unavailable, so onClick never fires for it; the highlight
    // depends only on selected, which the caller controls.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) SBCyan.copy(alpha = 0.10f) else GlassField)
            .border(1.dp, if (selected) SBCyan.copy(alpha = 0.5f) else Color(0x1F0A84FF), shape)
            .clickable(enabled = available, onClick = { onClick() })
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An unavailable row keeps its badge color but at 35% opacity, matching the faint label.
        Box(
            Modifier
                .size(30.dp)
                .clip(CircleShape)
                .background(badgeColor.copy(alpha = if (available) 1f else 0.35f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(badge, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Text(label, color = if (available) SBText else SBFaint, fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 19.5.sp)
        // The tag appears only for unavailable rows, placed right after the label.
        if (!available) {
            Spacer(Modifier.width(8.dp))
            NeonPriceTag("暂未开放", SBFaint)
        }
        // The weighted spacer takes all leftover width, so RadioDot stays on the trailing edge
        // whether or not the tag is shown.
        Spacer(Modifier.weight(1f))
        RadioDot(selected)
    }
}
