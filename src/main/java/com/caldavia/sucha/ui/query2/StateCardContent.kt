/*
 * Shows the success state of a query as a horizontally centered column: a circular badge with a
 * check icon, a headline, the phone number, and a three-row field table. It holds no state, and
 * every value comes from the caller. A blank phone or query time is replaced by placeholder text
 * only at the two spots marked below.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * 成功态：状态卡。绿色 CheckCircle + "查询成功!" + 号码 + 字段表。
 */
@Composable
internal fun StateCardContent(
    phone: String,
    state: String,
    stateColor: Color,
    queryTime: String,
) = Column(
    modifier = Modifier.fillMaxWidth(),
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    // 顶部 64dp 渐变圆 + 绿色勾
    Box(
        modifier = Modifier
            .size(64.dp)
            .clip(RoundedCornerShape(50))
            .background(
                Brush.linearGradient(
                    listOf(
                        Color(0xFFE3F8F0),
                        Color(0xFFCBEFE1),
                    )
                )
            )
            .border(1.dp, SuchaGreen.copy(alpha = 0.30f), RoundedCornerShape(50)),
        contentAlignment = Alignment.Center,
    ) {
        // contentDescription is null, so accessibility services treat the icon as decorative. The
        // 32dp icon sits centered in the 64dp circle, leaving 16dp on each side.
        Icon(
            Icons.Filled.CheckCircle,
            contentDescription = null,
            tint = SuchaGreen,
            modifier = Modifier.size(32.dp),
        )
    }
    Spacer(Modifier.height(12.dp))
    Text(
        "查询成功!",
        color = SuchaText, fontSize = 20.sp, fontWeight = FontWeight.Black,
    )
    Spacer(Modifier.height(5.dp))
    // A blank or whitespace-only phone shows the placeholder here, for example "  " becomes 未知号码,
    // but the table row below still gets the raw phone string.
    Text(
        phone.ifBlank { "未知号码" },
        color = SuchaSubText, fontSize = 12.5.sp, fontFamily = FontFamily.Monospace,
        letterSpacing = 0.6.sp,
    )
    Spacer(Modifier.height(16.dp))
    // The rows are phone, result, then time. Only the result row gets stateColor, and a blank
    // queryTime becomes an em dash.
    Q2FieldTable(
        fields = listOf(
            Q2Field("查询的手机号码", phone),
            Q2Field("查询结果", state, color = stateColor),
            Q2Field("查询时间", queryTime.ifBlank { "—" }),
        ),
    )
}
