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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.tech.hudDepth
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * 对方未安装时的弹层
 *  ── HUD 切角深度（hudDepth）+ 状态指示点 + 警示方块图标；升级/分享用同一套选择卡
 *  （OptionCard）：金=升级 / 青=分享 / 灰=关闭。
 *  点击遮罩或右上角 ✕ 触发 onClose；目标号码为空白时显示 "--"。
 */
@Composable
fun NotInstalledOverlay(
    message: String,
    targetLabel: String,
    onUpgrade: () -> Unit,
    onShare: () -> Unit,
    onClose: () -> Unit,
) {
    // HUD 切角方块：右上、左下两角切角
    val cyberShape = CutCornerShape(topStart = 0.dp, topEnd = 22.dp, bottomEnd = 0.dp, bottomStart = 22.dp)

    // Scrim covering the whole screen. Tapping anywhere outside the card calls onClose, the same
    // as the ✕ button.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x8C061526))
            .clickable(onClick = onClose),
        contentAlignment = Alignment.Center,
    ) {
        // The outer padding comes before hudDepth, so the card's cut-corner frame sits 20dp in
        // from each screen edge. The second padding after hudDepth only insets the content inside
        // that frame.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clickable(enabled = false) {}
                .hudDepth(
                    cyberShape,
                    SuchaGold,
                    elevation = 20.dp,
                    showCorners = true,
                    cornerLength = 12.dp,
                    cornerInset = 9.dp,
                    cornerColor = Color(0x80E0B45C),
                )
                .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 16.dp),
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                // 顶部细条：状态指示点 + SCAN 标签 + 未安装徽条 + 关闭
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The indicator dot uses the same amber as the NOT FOUND badge, so the two
                    // read as one status.
                    Box(modifier = Modifier.size(5.dp).clip(CircleShape).background(Color(0xFFF59E0B)))
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "TARGET.SCAN // 405",
                        color = SuchaCyanDeep.copy(alpha = 0.85f),
                        fontSize = 8.5.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 1.1.sp,
                    )
                    // This flexible spacer pushes the status badge and the close button to the
                    // right end of the row.
                    Spacer(Modifier.weight(1f))
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(Color(0xFFF59E0B).copy(alpha = 0.12f))
                            .border(0.7.dp, Color(0xFFF59E0B).copy(alpha = 0.4f), RoundedCornerShape(50))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                    ) {
                        Text(
                            "未安装 · NOT FOUND",
                            color = Color(0xFFB26A00),
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 0.5.sp,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    // The close button calls the same onClose as tapping the scrim, so both
                    // dismissal paths behave identically.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(Color(0x0D0B1F33))
                            .clickable { onClose() },
                        contentAlignment = Alignment.Center,
                    ) { Text("✕", color = SuchaGrayText, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                }
                Spacer(Modifier.height(14.dp))

                // 警示方块图标 + 大标题（标题醒目）
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(46.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(Brush.linearGradient(listOf(Color(0xFFFFF1D6), Color(0xFFFFE0A8))))
                            .border(1.dp, Color(0x66E0B45C), RoundedCornerShape(14.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("!", color = Color(0xFFB26A00), fontSize = 24.sp, fontWeight = FontWeight.Black)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text("对方暂未安装速查定位", color = SuchaText, fontSize = 19.sp, fontWeight = FontWeight.Black, letterSpacing = 0.3.sp)
                        Spacer(Modifier.height(4.dp))
                        Text("初级会员定位需双方都注册安装即可定位", color = SuchaSubText, fontSize = 11.5.sp, lineHeight = 16.sp)
                    }
                }

                Spacer(Modifier.height(12.dp))
                // 目标标签胶囊
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(11.dp))
                        .background(Color(0xFFF6FAFF))
                        .border(0.7.dp, SuchaCyan.copy(alpha = 0.16f), RoundedCornerShape(11.dp))
                        .padding(horizontal = 11.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("查询号码", color = SuchaGrayText, fontSize = 11.sp)
                    Spacer(Modifier.weight(1f))
                    // ifBlank covers both an empty label and a whitespace-only one. For example,
                    // "" or "  " both render as "--".
                    Text(targetLabel.ifBlank { "--" }, color = SuchaText, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 0.5.sp)
                }

                Spacer(Modifier.height(14.dp))
                Text("继续查询，请选择一种方式", color = SuchaText, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))

                // 两个选项卡：金色主推升级 / 青色分享
                OptionCard(accent = SuchaGold, badge = "推荐", tag = "PRO", title = "升级高级会员", desc = "无需对方注册下载安装，更便捷", onClick = onUpgrade, highlighted = true)
                Spacer(Modifier.height(9.dp))
                // With highlighted set to false, this card gets the lighter 3dp shadow, a thin
                // gray border and a white background, and no badge.
                OptionCard(accent = SuchaCyan, badge = null, tag = "分享", title = "分享给对方安装", desc = "对方安装注册后，互相授权即可定位", onClick = onShare, highlighted = false)

                Spacer(Modifier.height(10.dp))
                Text(
                    text = "开通高级会员无需对方注册下载安装，更便捷！",
                    modifier = Modifier.fillMaxWidth(),
                    color = SuchaGrayText,
                    fontSize = 10.5.sp,
                    lineHeight = 15.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * 标准轮廓选择卡：软彩色投影 + 描边 + 彩色标签方块 + 右侧箭头。
 * - highlighted（升级高级会员）：金色边 + 暖白底 + 较深投影，可带徽章；
 * - 非高亮（分享给对方安装）：浅灰边 + 白底。
 */
@Composable
private fun OptionCard(
    accent: Color,
    badge: String?,
    tag: String,
    title: String,
    desc: String,
    onClick: () -> Unit,
    highlighted: Boolean,
) {
    // One shape instance is shared by shadow, clip and border, so their outlines line up exactly.
    val shape = RoundedCornerShape(16.dp)
    // Modifier order matters here. The shadow is drawn before clip, so clipping does not cut it
    // off. The clickable comes after clip, so its ripple follows the rounded shape. The padding
    // comes last, so the padded area is still tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            // 软彩色投影
            .shadow(
                elevation = if (highlighted) 10.dp else 3.dp,
                shape = shape,
                ambientColor = Color(0x0A07182B),
                spotColor = accent.copy(alpha = 0.25f),
            )
            .clip(shape)
            .background(if (highlighted) Color(0xFFFFFBF0) else Color.White)
            .border(width = if (highlighted) 1.2.dp else 0.8.dp, color = if (highlighted) accent.copy(alpha = 0.55f) else Color(0x140B1F33), shape = shape)
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 半透明彩色方块 + 标签
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(accent.copy(alpha = if (highlighted) 0.18f else 0.1f))
                .border(0.8.dp, accent.copy(alpha = 0.35f), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // Tags longer than two characters drop to 10sp so they fit inside the 38dp square.
            // "PRO" (3 chars) renders at 10sp, while "分享" (2 chars) stays at 13sp.
            Text(tag, color = if (highlighted) Color(0xFF9A6B00) else SuchaCyanDeep, fontSize = if (tag.length > 2) 10.sp else 13.sp, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.width(11.dp))
        // weight(1f) gives the text column all the width left over, which keeps the arrow pinned
        // to the right edge however long the title or desc is.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = SuchaText, fontSize = 14.5.sp, fontWeight = FontWeight.Black)
                // When badge is null, both the spacer and the pill are skipped, so the title sits
                // alone. The share card passes null.
                if (badge != null) {
                    Spacer(Modifier.width(6.dp))
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(accent.copy(alpha = 0.18f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    ) {
                        // The badge text color is fixed and does not follow accent. It is the same
                        // brown as the highlighted tag.
                        Text(badge, color = Color(0xFF9A6B00), fontSize = 8.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Spacer(Modifier.height(3.dp))
            Text(desc, color = SuchaSubText, fontSize = 11.sp, lineHeight = 15.sp)
        }
        Spacer(Modifier.width(6.dp))
        Text("›", color = accent.copy(alpha = 0.85f), fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}
