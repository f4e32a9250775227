package com.caldavia.sucha.ui.query

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * The card holds no state of its own; mobile comes from the caller, and edits go out through
 * onMobileChange.
 */
@Composable
private fun SosContactCard(mobile: String, onMobileChange: (String) -> Unit) {
    /** SOS.01 · 紧急联系人卡 - HUD 卡片 */
    HudCard(
        labelTop = "SOS.01  EMERGENCY CONTACT",
        labelTopColor = SuchaOrange,
        contentPadding = 18.dp,
        glow = true,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            HudIconCore("static/tech/round/home/sosqiujiu.png", size = 52.dp, iconSize = 26.dp, color = SuchaOrange)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the texts only the width left after the 52 dp icon and 14 dp gap,
            // so long lines wrap instead of pushing past the card.
            Column(modifier = Modifier.weight(1f)) {
                Text("紧急联系人", color = SuchaText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text("求救信息将发送至该手机号", color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp)
            }
        }
        Spacer(Modifier.height(16.dp))
        // KeyboardType.Phone only picks the soft keyboard; nothing here checks the number's format
        // or length.
        HudInputPill(
            mobile, onMobileChange, "请输入紧急联系人手机号",
            keyboard = KeyboardType.Phone,
        )
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            HudPulseDot(color = SuchaOrange, dotSize = 5.dp)
            Spacer(Modifier.width(6.dp))
            Text("请确认号码准确，求救发出后无法撤回", color = SuchaGrayText, fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}
