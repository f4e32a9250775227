/*
 * Shows a full-screen dimmed scrim with a centred card that promotes the premium tier for a
 * location feature, and passes the user's choice back through two callbacks. Four texts start as
 * built-in defaults held in Compose state. A one-time effect then fetches overrides from AppTexts
 * and swaps them in, which recomposes the card. Taps on the scrim, the ✕ circle and the secondary
 * row all go to the same onClose, while only the gold pill calls onUpgrade. FeatureLine is a
 * private helper that draws each bullet of the benefits list.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.AppTexts
import com.caldavia.sucha.ui.tech.hudDepth
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/** VIP 专享功能（微信定位）的升级提示弹层：全屏半透明遮罩 + 居中卡片；[upgrade] 决定主按钮文案是「开通」还是「可补差价」，[onUpgrade] 点主按钮时调用，[onClose] 点遮罩、✕ 或「暂不升级」时调用。 */
@Composable
fun VipOnlyOverlay(upgrade: Boolean, onUpgrade: () -> Unit, onClose: () -> Unit) {
    // The defaults live in remembered state so the card can draw at once and the effect below can
    // overwrite them later without the values being lost on recomposition.
    var feature1 by remember { mutableStateOf("输入微信号即可直接唤起微信") }
    var feature2 by remember { mutableStateOf("发送定位链接给对方，对方打开同意即可查看") }
    var feature3 by remember { mutableStateOf("无需对方下载安装 App") }
    var footerNote by remember { mutableStateOf("微信定位 / QQ定位 仅高级会员可用") }
    // Keyed on Unit, this runs once when the overlay enters composition and is cancelled if it
    // leaves. fetch is awaited first, so the four cached lookups run after it, each given the
    // current default as its second argument.
    LaunchedEffect(Unit) {
        AppTexts.fetch(311, 312, 313, 314)
        feature1 = AppTexts.cached(311, feature1)
        feature2 = AppTexts.cached(312, feature2)
        feature3 = AppTexts.cached(313, feature3)
        footerNote = AppTexts.cached(314, footerNote)
    }
    // chamfer 形状（右上 / 左下 22dp）
    val shape = CutCornerShape(topEnd = 22.dp, bottomStart = 22.dp)
    // The scrim fills the screen and closes on any tap that reaches it, so tapping anywhere
    // outside the card dismisses the overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x8C061526))
            .clickable(onClick = onClose),
        contentAlignment = Alignment.Center
    ) {
        // Modifier order matters here. The 20dp horizontal padding comes before hudDepth, so the
        // framed card sits inset from the screen edges. The inner padding comes after, so the
        // content is spaced inside that frame.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clickable(enabled = false, onClick = {})
                .hudDepth(shape, SuchaGold, elevation = 20.dp, showCorners = true, cornerLength = 12.dp, cornerInset = 9.dp, cornerColor = Color(0x80E0B45C))
                .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // 角标行：状态灯 + 标识条 + 会员芯片 + 关闭 [✕]
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(5.dp).clip(CircleShape).background(SuchaGreen))
                Spacer(Modifier.width(6.dp))
                Text("WECHAT.LOCATE // VIP", color = Color(0xFF2F7D57), fontSize = 8.5.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 1.1.sp)
                // The weighted spacer takes all free width in the row, which pushes the chip and
                // the ✕ button to the right edge.
                Spacer(Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(SuchaGold.copy(alpha = 0.14f))
                        .border(0.7.dp, SuchaGold.copy(alpha = 0.45f), RoundedCornerShape(50))
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                ) {
                    // This chip label is fixed in code; unlike the three feature lines and the
                    // footer, it is not replaced by AppTexts.
                    Text("高级会员专享", color = Color(0xFF8A6A1F), fontSize = 8.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(8.dp))
                // The 24dp circle gives the ✕ glyph a larger hit area than the 12sp text alone
                // would have, and it calls the same onClose as the scrim and the secondary row.
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(Color(0x0D0B1F33))
                        .clickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("✕", color = SuchaGrayText, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(14.dp))
            // 主标题段：微信风格图标方块 + 19sp 标题 + 副说明
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Brush.linearGradient(listOf(Color(0xFFE9FBF1), Color(0xFFD6F5E6))))
                        .border(1.dp, SuchaGreen.copy(alpha = 0.35f), RoundedCornerShape(14.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("微", color = Color(0xFF1E9B5F), fontSize = 20.sp, fontWeight = FontWeight.Black)
                }
                Spacer(Modifier.width(12.dp))
                Column {
                    Text("微信定位 · 高级会员专享", color = SuchaText, fontSize = 19.sp, fontWeight = FontWeight.Black, letterSpacing = 0.3.sp)
                    Spacer(Modifier.height(4.dp))
                    Text("初级会员支持手机定位、实时跟踪", color = SuchaSubText, fontSize = 11.5.sp, lineHeight = 16.sp)
                }
            }
            Spacer(Modifier.height(12.dp))
            // 功能说明段：浅底圆角卡片 + 细边
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFFF6FAFF))
                    .border(0.7.dp, Color(0x1A0A84FF), RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("升级高级会员后：", color = SuchaText, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(5.dp))
                // Each feature text is read from state, so when the effect replaces a value, only
                // the affected line recomposes with the new wording.
                FeatureLine(feature1)
                FeatureLine(feature2)
                FeatureLine(feature3)
            }
            Spacer(Modifier.height(12.dp))
            // 金色渐变胶囊主按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Brush.horizontalGradient(listOf(Color(0xFFC99A2E), Color(0xFFE8C27E))))
                    .clickable(onClick = onUpgrade),
                contentAlignment = Alignment.Center,
            ) {
                // When upgrade is true, the label offers to pay the difference; when it is false,
                // it offers a fresh purchase. Either way, the tap goes to onUpgrade with no
                // argument, so the caller must know which case it opened.
                Text(
                    if (upgrade) "升级高级会员（可补差价）" else "开通高级会员",
                    color = Color(0xFF3A2A06),
                    fontSize = 15.5.sp,
                    fontWeight = FontWeight.Black,
                )
            }
            Spacer(Modifier.height(9.dp))
            // 次操作段：「暂不升级」关闭
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp)
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                // The full-width 42dp box around this label is the tap target, so the whole row
                // dismisses, not just the short text.
                Text("暂不升级", color = SuchaGrayText, fontSize = 12.5.sp)
            }
            // The footer follows the secondary row after only 2dp. It spans the full card width so
            // that TextAlign.Center centres it on the card rather than within its own text width.
            Spacer(Modifier.height(2.dp))
            // 底部脚注（可由 AppTexts 覆盖）
            Text(
                footerNote,
                color = SuchaGrayText.copy(alpha = 0.85f),
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun FeatureLine(text: String) {
    // Top alignment keeps the dot level with the first line when a long feature text wraps onto a
    // second line.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        Text("·", color = SuchaGold, fontSize = 13.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.width(6.dp))
        Text(text, color = SuchaSubText, fontSize = 11.5.sp, lineHeight = 16.sp)
    }
}
