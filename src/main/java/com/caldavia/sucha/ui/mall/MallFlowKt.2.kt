package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Glossy radio dot: flat glass when inactive, raised brand fill with a check when active. */
@Composable
private fun RadioDot(active: Boolean) {
    // The shadow sits before clip so its halo draws outside the circle; after clip it would be cut
    // off.
    Box(
        modifier = Modifier
            .size(22.dp)
            .shadow(
                elevation = if (active) 10.dp else 0.dp,
                shape = CircleShape,
                ambientColor = Color(0x730A84FF),
                spotColor = Color(0x400A84FF),
            )
            .clip(CircleShape)
            .background(if (active) brandBrush else glassFieldBrush)
            .border(1.dp, if (active) Color(0x990A84FF) else glassStroke, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (active) {
            Text("✓", color = Color(0xFFFFFFFF), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Any code outside 0–3 and 9 falls back to the in-progress label instead of failing.
 */
private fun orderStatusText(s: Int): String = when (s) {
    0 -> "待支付"
    1 -> "待发货"
    2 -> "待收货"
    3 -> "已完成"
    9 -> "已取消"
    else -> "处理中"
}

/**
 * Status 3 has no case of its own, so completed orders share SBSub with unrecognised codes.
 */
private fun orderStatusColor(s: Int): Color = when (s) {
    0 -> SBOrange; 1 -> SBBlue; 2 -> SBGreen; 9 -> SBFaint; else -> SBSub
}
