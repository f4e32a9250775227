/*
 * Shows the confirmation panel after a location-sharing authorization request has gone to a phone
 * number. It stacks an icon, a bold title, an orange "waiting" pill and a three-row field table,
 * then two lines of guidance text and three buttons. The panel keeps no state. The caller's
 * callbacks decide what dismissing and opening the location history do.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

@Composable
fun ColumnScope.AuthorizationSentContent(phone: String, onDismiss: () -> Unit, onOpenHistory: () -> Unit) {
  // Fills the width and centres every child, so the pill, the table and the buttons all line up on
  // the same axis.
  Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
    HudIconCore("static/tech/round/home/haomaguishu.png", 64.dp, 30.dp, SuchaOrange)
    Spacer(modifier = Modifier.height(12.dp))
    Text(text = "授权请求已发送", fontSize = 20.sp, color = SuchaText, fontWeight = FontWeight.Bold, letterSpacing = 0.4.sp)
    Spacer(modifier = Modifier.height(10.dp))
    HudStatePill(text = "等待授权", color = SuchaOrange)
    Spacer(modifier = Modifier.height(16.dp))
    // The phone number appears exactly as passed in. The status value gets the same orange as the
    // pill, so the two read as one state.
    HudFieldTable(listOf(ResultField("对方号码", phone), ResultField("当前状态", "等待授权", valueColor = SuchaOrange), ResultField("授权方式", "短信确认")), accent = SuchaCyan)
    Spacer(modifier = Modifier.height(14.dp))
    Text(text = "对方短信确认授权后即可查看位置", fontSize = 14.sp, color = SuchaText, textAlign = TextAlign.Center, lineHeight = 19.5.sp)
    Spacer(modifier = Modifier.height(6.dp))
    // The eight-second refresh is only static text. No timer or refresh runs in this composable.
    Text(text = "定位记录页每 8 秒自动刷新，可稍后到定位记录查看", fontSize = 12.sp, color = SuchaSubText, textAlign = TextAlign.Center, lineHeight = 18.sp)
    Spacer(modifier = Modifier.height(18.dp))
    // Dismisses this panel before navigating, so the history screen does not open underneath it.
    HudPrimaryButton(text = "去定位记录") { onDismiss(); onOpenHistory() }
    Spacer(modifier = Modifier.height(10.dp))
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
      // Each minor button has weight 1f, so the two split the row evenly after the 10dp gap. This
      // one runs the same callback pair as the primary button.
      HudMinorButton(text = "刷新一下", modifier = Modifier.weight(1f)) { onDismiss(); onOpenHistory() }
      // Only closes the panel and does not navigate.
      HudMinorButton(text = "知道了", modifier = Modifier.weight(1f), textColor = SuchaSubText, onClick = onDismiss)
    }
  }
}
