/*
 * Draws the amount summary inside a column: a header with an accent bar, the goods subtotal, a
 * fixed free-shipping row, a divider, then the total as an animated price. Both amounts read
 * MallDraft.total() again on each recomposition.
 */
package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object MallFlowHudCardContent {

    @Composable
    fun ColumnScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 3 by 14 dp rounded bar that fades from SBCyan at the top to transparent at the
            // bottom, used as the header's accent mark.
            Box(Modifier.size(3.dp, 14.dp).clip(RoundedCornerShape(2.dp))
                .background(Brush.verticalGradient(listOf(SBCyan, Color.Transparent))))
            Spacer(Modifier.width(8.dp))
            Text("金额明细", color = SBText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.3.sp)
        }
        Spacer(Modifier.height(14.dp))
        // Formats with two decimals and a yen prefix, so a total of 12.5 shows as ¥12.50.
        val subtotal = "¥%.2f".format(MallDraft.total())
        AmountRow("商品金额", subtotal)
        Spacer(Modifier.height(10.dp))
        // The shipping value is a fixed label, and nothing is added to the total for it.
        AmountRow("运费", "免运费")
        Spacer(Modifier.height(12.dp))
        MallDivider()
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("合计", color = SBSub, fontSize = 14.sp)
            // Takes all remaining row width, which pushes the price to the right edge.
            Spacer(Modifier.weight(1f))
            MallAnimatedPrice(MallDraft.total().toFloat(),
                                color = SBCyan,
                                fontSize = 22f)
        }
    }
}
