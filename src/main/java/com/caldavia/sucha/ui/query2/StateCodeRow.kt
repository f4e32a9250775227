/*
 * Renders one compact row showing the query state code, led by a small colored dot, on a
 * translucent deep-background strip with rounded corners. It is stateless, so the dot color and
 * the text come straight from the caller.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaBgDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText

/**
 * 查询结果页中的"状态码行"项：状态灯 + 状态码。
 */
@Composable
internal fun StateCodeRow(stateColor: Color, state: String) {
    // Clipping before background keeps the 30 percent alpha fill inside the 12dp corners. Padding
    // comes last, so it insets the content rather than shrinking the fill.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(SuchaBgDeep.copy(alpha = 0.30f))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 6dp box clipped to 50 percent corners becomes a circle, and this status light is
        // filled with stateColor.
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(RoundedCornerShape(50))
                .background(stateColor),
        )
        Spacer(Modifier.width(8.dp))
        // state is inserted as is, so an empty state shows only the label text.
        Text(
            "状态码：$state",
            color = SuchaGrayText, fontSize = 10.5.sp, fontFamily = FontFamily.Monospace,
        )
    }
}
