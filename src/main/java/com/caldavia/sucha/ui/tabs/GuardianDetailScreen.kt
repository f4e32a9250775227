package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/** 守护详情：快捷操作（演示）、经纬度卡与招募规则。 */
@Composable
fun GuardianDetailScreen(
    onBack: () -> Unit,
    onOpenQueryEntry: (String) -> Unit,
    onOpenRecruitRule: (String) -> Unit,
) {
    val actions = remember(onOpenQueryEntry) { DetailActionsItem(onOpenQueryEntry) }
    val location = remember(onOpenQueryEntry) { DetailLocationItem(onOpenQueryEntry) }
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar("守护详情", onBack = onBack)
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                actions.Content()
                location.Content()
                SuchaCard(padding = 14.dp, onClick = { onOpenRecruitRule("守护招募规则") }) {
                    Text("守护招募规则", color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("邀请亲友开启位置共享的规则与说明 ›", color = SuchaSubText, fontSize = 12.sp)
                }
            }
        }
    }
}

/** 快捷操作：轨迹 / 围栏 / SOS 演示与违规须知。 */
@Composable
internal fun DetailActions(onTrack: () -> Unit, onFence: () -> Unit, onSos: () -> Unit, onViolation: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        DetailAction("轨迹回放", SuchaCyanDeep, Modifier.weight(1f), onTrack)
        DetailAction("电子围栏", SuchaCyanDeep, Modifier.weight(1f), onFence)
        DetailAction("SOS 求助", SuchaRed, Modifier.weight(1f), onSos)
        DetailAction("违规须知", SuchaSubText, Modifier.weight(1f), onViolation)
    }
}

@Composable
private fun DetailAction(text: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier.clip(RoundedCornerShape(12.dp)).background(color.copy(alpha = 0.08f)).clickable(onClick = onClick).padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
}

/** 经纬度卡（演示位置），点击在地图上查看。 */
@Composable
internal fun DetailLocationCard(onClick: () -> Unit) {
    SuchaCard(padding = 14.dp, accent = SuchaCyan, onClick = onClick) {
        Text("当前位置（演示）", color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text("GCJ-02 39.908700, 116.397500", color = SuchaCyanDeep, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        Text("在地图上查看 ›", color = SuchaSubText, fontSize = 12.sp)
    }
}
