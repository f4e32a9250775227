/*
 * Draws a full-screen consent page over a decorative background. The page shows a logo badge and
 * title, then a card with a scrollable body of bullet points and two tappable document links, then
 * an agree button and a disagree button. The only state the screen keeps is the body's scroll
 * position. Every choice goes back to the caller through the three callbacks, so the caller
 * decides what agreeing, declining or opening a document leads to. LegalBullet draws each line of
 * the body.
 */
package com.caldavia.sucha.ui.consent

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import com.caldavia.sucha.ui.theme.hudCutShape

// ════════════════════════════════════════════════════════════
// 隐私同意屏：正文 + 可点击的《用户协议》《隐私政策》链接 + 同意/不同意按钮。
// ════════════════════════════════════════════════════════════

@Composable
fun PrivacyConsentScreen(
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
    // 点击“用户协议/隐私政策”时回调出 (type, title)。
    // type：5=用户协议、3=隐私政策
    onOpenAgreement: (type: Int, title: String) -> Unit
) {
    // Box draws its children in order, so TechBackground, added first, sits behind the whole
    // column.
    Box(Modifier.fillMaxSize()) {
        // 科技风背景
        TechBackground()

        // 上下 weight 留白，让内容整体略偏上居中。
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding().navigationBarsPadding()
                .padding(horizontal = 18.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This spacer and the bottom one (0.6) split the leftover height in a 5:6 ratio. For
            // example, with 220dp free the top gets 100dp and the bottom 120dp.
            Spacer(Modifier.weight(0.5f))

            // logo 徽章 + 标题
            Box(
                Modifier.size(46.dp).shadow(16.dp, RoundedCornerShape(20.dp),
                        ambientColor = Color.Transparent, spotColor = SuchaCyan.copy(alpha = 0.45f))
                    .clip(RoundedCornerShape(20.dp))
                    .background(Brush.linearGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))))
                    .border(1.dp, Color(0x66FFFFFF), RoundedCornerShape(20.dp)),
                contentAlignment = Alignment.Center
            ) { AssetImage("static/logo/logo.png", Modifier.fillMaxSize()) }
            Spacer(Modifier.height(10.dp))
            Text("速查定位", color = SuchaText, fontSize = 20.sp, fontWeight = FontWeight.Black, letterSpacing = 0.6.sp)
            Spacer(Modifier.height(3.dp))
            Text("SUCHA · POSITIONING", color = SuchaCyanDeep.copy(alpha = 0.8f), fontSize = 9.5.sp,
                fontFamily = FontFamily.Monospace, letterSpacing = 1.6.sp)

            // The badge above and the agree button below both apply shadow before clip, so the
            // glow is drawn outside the clipped rounded area. The transparent ambientColor leaves
            // only the cyan spot shadow.
            Spacer(Modifier.height(14.dp))

            // —— 同意说明卡片（含可点击的法律条款链接）——
            val sh = hudCutShape(20.dp, 10.dp)
            // clip(sh) comes before background, so the gradient fill takes the cut shape from
            // hudCutShape. The same shape is passed to border so the outline follows that edge.
            // padding comes last, so it insets the content rather than shrinking the background.
            Column(
                modifier = Modifier.fillMaxWidth().clip(sh)
                    .background(Brush.verticalGradient(listOf(Color.White, Color(0xFFF5FAFF), Color(0xFFEDF7FF))))
                    .border(1.dp, Brush.linearGradient(listOf(SuchaCyan.copy(alpha = 0.55f), Color(0xFF00BFDF).copy(alpha = 0.3f))), sh)
                    .padding(horizontal = 16.dp, vertical = 13.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.width(4.dp).height(13.dp).clip(RoundedCornerShape(2.dp))
                        .background(Brush.verticalGradient(listOf(SuchaCyan, Color(0xFF00BFDF)))))
                    Spacer(Modifier.width(7.dp))
                    Text("用户协议与隐私政策", color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.Black)
                    // The weighted spacer takes all spare width in the header row, which pushes
                    // the tag text against the card's right edge.
                    Spacer(Modifier.weight(1f))
                    Text("LEGAL.01", color = SuchaSubText.copy(alpha = 0.6f), fontSize = 9.5.sp,
                        fontFamily = FontFamily.Monospace, letterSpacing = 1.2.sp)
                }
                // In the body below, heightIn comes before verticalScroll, so the cap applies to
                // the visible viewport while the text inside may measure taller.
                // rememberScrollState keeps the scroll offset across recompositions.
                Spacer(Modifier.height(7.dp))

                // 正文：最高 208dp，超出部分可滚动
                Column(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 208.dp).verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("欢迎使用速查定位（示例企业）。开始使用前，请仔细阅读并同意以下内容：",
                        color = SuchaSubText, fontSize = 12.5.sp, lineHeight = 17.5.sp)
                    Spacer(Modifier.height(6.dp))
                    // Each call adds one dot-and-text row, and the bullets appear in call order.
                    LegalBullet("仅收集服务必需信息：账号（手机号/微信）、设备信息、定位权限（用于本人位置与亲友守护）。")
                    LegalBullet("定位查询必须经被查询人明确授权，严禁非法定位、跟踪、骚扰、催债等用途，违规封号并依法配合调查。")
                    LegalBullet("接入极光认证、腾讯定位/地图、微信开放平台、支付宝等 SDK，仅在您同意后初始化。")
                    LegalBullet("可随时在设置中查看/撤回授权，或联系客服注销账号并删除数据。")
                }

                // The consent line below is a single non-wrapping Row of four Text nodes. Only the
                // two bracketed titles carry clickable, so taps elsewhere on the line do nothing.
                // Each link passes a fixed pair of type code and title.
                Spacer(Modifier.height(9.dp))

                // 法律条款链接
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("我已阅读并同意", color = SuchaSubText, fontSize = 11.5.sp)
                    Text("《用户协议》", color = SuchaCyan, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
                        lineHeight = 16.sp, modifier = Modifier.clickable { onOpenAgreement(5, "用户协议") })
                    Text("和", color = SuchaSubText, fontSize = 11.5.sp)
                    Text("《隐私政策》", color = SuchaCyan, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
                        lineHeight = 16.sp, modifier = Modifier.clickable { onOpenAgreement(3, "隐私政策") })
                }
            }

            // The agree button calls onAgree straight from clickable. It has no disabled state and
            // does not depend on whether either link was opened.
            Spacer(Modifier.height(12.dp))

            // 同意 / 不同意
            Box(
                modifier = Modifier.fillMaxWidth().height(46.dp).shadow(14.dp, RoundedCornerShape(16.dp),
                        ambientColor = Color.Transparent, spotColor = SuchaCyan.copy(alpha = 0.4f))
                    .clip(RoundedCornerShape(16.dp))
                    .background(Brush.horizontalGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))))
                    .clickable { onAgree() },
                contentAlignment = Alignment.Center
            ) { Text("同意并继续", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Black, letterSpacing = 0.6.sp) }

            Spacer(Modifier.height(8.dp))

            // The disagree button has no shadow and a lighter fill. Like the agree button, it
            // calls its callback directly with no confirmation step.
            Box(
                modifier = Modifier.fillMaxWidth().height(42.dp).clip(RoundedCornerShape(14.dp))
                    .background(Color(0xE6FFFFFF)).border(1.dp, SuchaCyan.copy(alpha = 0.18f), RoundedCornerShape(14.dp))
                    .clickable { onDisagree() },
                contentAlignment = Alignment.Center
            ) { Text("不同意并退出", color = SuchaSubText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }

            // This bottom weight pairs with the 0.5 spacer at the top. Together they keep the
            // block slightly above centre on tall screens.
            Spacer(Modifier.weight(0.6f))
            // The parent Column already centres this text horizontally, so textAlign only has an
            // effect if the line wraps.
            Text("示例企业 · v2.2.5", color = SuchaSubText.copy(alpha = 0.55f), fontSize = 9.5.sp,
                fontFamily = FontFamily.Monospace, letterSpacing = 0.8.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(4.dp))
        }
    }

}

/**
 * Renders one bullet line of the body, with a small cyan dot beside the wrapped text.
 */
@Composable
private fun LegalBullet(text: String) {
    Row(Modifier.padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
        // Alignment.Top keeps the dot beside the first line when the text wraps. The 6dp top
        // padding drops the 5dp dot to sit near the middle of a 16sp line. RoundedCornerShape(50)
        // is a 50 percent corner, which turns the square into a circle.
        Box(
            Modifier.padding(top = 6.dp).size(5.dp).clip(RoundedCornerShape(50)).background(SuchaCyan)
        )
        Spacer(Modifier.width(8.dp))
        // The Text takes the width left after the dot and the spacer, and wraps onto further lines
        // within it.
        Text(text, color = SuchaSubText, fontSize = 11.5.sp, lineHeight = 16.sp)
    }
}
