package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/** 守护功能演示（轨迹 / 围栏 / SOS）：演示数据，不涉及任何真实位置。 */
@Composable
fun GuardianDemoScreen(mode: GuardianDemoMode, onBack: () -> Unit) {
    val events = when (mode) {
        GuardianDemoMode.TRACK -> listOf("08:02 离开家" to "小区北门", "08:31 到达学校" to "实验小学", "16:45 离开学校" to "实验小学", "17:10 到家" to "小区北门")
        GuardianDemoMode.FENCE -> listOf("07:58 离开围栏「家」" to "半径 150 米", "08:30 进入围栏「学校」" to "半径 300 米", "16:44 离开围栏「学校」" to "半径 300 米")
        GuardianDemoMode.SOS -> listOf("19:20 发出 SOS 求救" to "已附带当前位置", "19:20 紧急联系人收到通知" to "138****0001", "19:23 联系人已回电" to "求救已处理")
    }
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar(mode.title, onBack = onBack)
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("${mode.code} · DEMO", color = SuchaCyanDeep, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                Text("以下为演示数据；对方授权后可查看真实记录", color = SuchaSubText, fontSize = 12.sp)
                events.forEach { (title, detail) ->
                    SuchaCard(padding = 12.dp) {
                        Text(title, color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(2.dp))
                        Text(detail, color = SuchaSubText, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
