package com.caldavia.sucha.ui.login

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaBorder
import com.caldavia.sucha.ui.theme.SuchaCardBg
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaFieldBg
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

// Pieces of the login page (LoginScreen, LoginMainCardContent). Agreement ids as elsewhere in the
// app: 5 = 服务协议, 3 = 隐私条款.

/** Draws one [LoginGlyphType] with strokes of [color]. */
@Composable
internal fun LoginGlyph(type: LoginGlyphType, color: Color, size: Dp = 16.dp) {
    Canvas(Modifier.size(size)) {
        val w = this.size.width
        val stroke = Stroke(width = w * 0.1f, cap = StrokeCap.Round)
        when (type) {
            LoginGlyphType.Phone -> drawRoundRect(color, Offset(w * 0.25f, w * 0.08f),
                Size(w * 0.5f, w * 0.84f),
                CornerRadius(w * 0.1f), style = stroke)
            LoginGlyphType.Lock -> {
                drawRoundRect(color, Offset(w * 0.2f, w * 0.45f), Size(w * 0.6f, w * 0.45f),
                    CornerRadius(w * 0.08f), style = stroke)
                drawArc(color, 180f, 180f, false, Offset(w * 0.32f, w * 0.12f),
                    Size(w * 0.36f, w * 0.6f), style = stroke)
            }
            LoginGlyphType.Shield -> drawPath(Path().apply {
                moveTo(w * 0.5f, w * 0.08f); lineTo(w * 0.85f, w * 0.22f); lineTo(w * 0.8f, w * 0.6f)
                lineTo(w * 0.5f, w * 0.92f); lineTo(w * 0.2f, w * 0.6f); lineTo(w * 0.15f, w * 0.22f); close()
            }, color, style = stroke)
            LoginGlyphType.ArrowRight -> drawPath(Path().apply {
                moveTo(w * 0.15f, w * 0.5f); lineTo(w * 0.85f, w * 0.5f)
                moveTo(w * 0.55f, w * 0.2f); lineTo(w * 0.85f, w * 0.5f); lineTo(w * 0.55f, w * 0.8f)
            }, color, style = stroke)
            LoginGlyphType.Check -> drawPath(Path().apply {
                moveTo(w * 0.18f, w * 0.52f); lineTo(w * 0.42f, w * 0.75f); lineTo(w * 0.82f, w * 0.28f)
            }, color, style = stroke)
            LoginGlyphType.Alert -> {
                drawCircle(color, w * 0.42f, style = stroke)
                drawLine(color, Offset(w * 0.5f, w * 0.28f), Offset(w * 0.5f, w * 0.56f), stroke.width, StrokeCap.Round)
                drawCircle(color, w * 0.05f, Offset(w * 0.5f, w * 0.72f))
            }
        }
    }
}

@Composable
internal fun LoginSimpleBrand() {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.size(52.dp).clip(RoundedCornerShape(18.dp))
                .background(Brush.linearGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF)))),
            contentAlignment = Alignment.Center,
        ) { LoginGlyph(LoginGlyphType.Shield, Color.White, 26.dp) }
        Spacer(Modifier.height(10.dp))
        Text("速查定位", color = SuchaText, fontSize = 22.sp, fontWeight = FontWeight.Black, letterSpacing = 0.6.sp)
        Spacer(Modifier.height(3.dp))
        Text("SUCHA · POSITIONING", color = SuchaCyanDeep.copy(alpha = 0.8f), fontSize = 9.5.sp,
            fontFamily = FontFamily.Monospace, letterSpacing = 1.6.sp)
    }
}

@Composable
internal fun LoginMainCard(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(20.dp)
    Column(
        modifier = modifier.clip(shape).background(SuchaCardBg).border(1.dp, SuchaBorder, shape)
            .padding(horizontal = 18.dp, vertical = 16.dp),
        content = content,
    )
}

/** One-key mode's header: the phone's own number is verified by its operator. */
@Composable
internal fun LoginPhoneStatus(modifier: Modifier) {
    Row(
        modifier.clip(RoundedCornerShape(14.dp)).background(SuchaFieldBg).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LoginGlyph(LoginGlyphType.Phone, SuchaCyanDeep, 20.dp)
        Spacer(Modifier.width(10.dp))
        Column {
            Text("本机号码", color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text("由运营商认证，无需输入验证码", color = SuchaGrayText, fontSize = 11.5.sp)
        }
    }
}

/** The two modes of the main card: one-key (false) and SMS code (true). */
@Composable
internal fun LoginSegmentControl(codeMode: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(SuchaFieldBg).padding(3.dp),
    ) {
        listOf(false to "一键登录", true to "验证码登录").forEach { (mode, label) ->
            val selected = codeMode == mode
            Box(
                Modifier.weight(1f).height(34.dp).clip(RoundedCornerShape(10.dp))
                    .background(if (selected) Color.White else Color.Transparent)
                    .clickable(enabled = enabled && !selected) { onChange(mode) },
                contentAlignment = Alignment.Center,
            ) {
                Text(label, color = if (selected) SuchaCyanDeep else SuchaSubText, fontSize = 13.5.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
            }
        }
    }
}

@Composable
internal fun LoginPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    glyph: LoginGlyphType,
    loading: Boolean,
    enabled: Boolean,
    height: Dp,
    fontSize: Float,
    caption: String,
) {
    val shape = RoundedCornerShape(16.dp)
    Box(
        modifier.fillMaxWidth().height(height).clip(shape)
            .background(Brush.horizontalGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (loading) {
                CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                LoginGlyph(glyph, Color.White, 18.dp)
            }
            Spacer(Modifier.width(8.dp))
            Column {
                Text(text, color = Color.White, fontSize = fontSize.sp, fontWeight = FontWeight.Black)
                Text(caption, color = Color.White.copy(alpha = 0.75f), fontSize = 8.sp,
                    fontFamily = FontFamily.Monospace, letterSpacing = 1.sp)
            }
        }
    }
}

@Composable
internal fun LoginWechatButton(loading: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Row(
        Modifier.fillMaxWidth().height(44.dp).clip(shape).background(Color.White)
            .border(1.dp, SuchaGreen.copy(alpha = 0.45f), shape)
            .clickable(enabled = enabled, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (loading) {
            CircularProgressIndicator(Modifier.size(16.dp), color = SuchaGreen, strokeWidth = 2.dp)
        } else {
            Box(Modifier.size(16.dp).clip(RoundedCornerShape(50)).background(SuchaGreen))
        }
        Spacer(Modifier.width(8.dp))
        Text("微信登录", color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Digits only (phone number or code); [trailing] sits at the end of the field. */
@Composable
internal fun LoginInputField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    glyph: LoginGlyphType,
    trailing: (@Composable () -> Unit)? = null,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        textStyle = TextStyle(color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
        decorationBox = { inner ->
            Row(
                Modifier.fillMaxWidth().height(50.dp).clip(RoundedCornerShape(14.dp)).background(SuchaFieldBg)
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LoginGlyph(glyph, SuchaCyanDeep, 18.dp)
                Spacer(Modifier.width(10.dp))
                Box(Modifier.weight(1f)) {
                    if (value.isEmpty()) Text(placeholder, color = SuchaGrayText, fontSize = 14.sp)
                    inner()
                }
                trailing?.invoke()
            }
        },
    )
}

@Composable
internal fun LoginSendCodeButton(sending: Boolean, countdown: Int, onClick: () -> Unit) {
    val waiting = sending || countdown > 0
    Text(
        text = when {
            sending -> "发送中…"
            countdown > 0 -> "${countdown}s 后重发"
            else -> "获取验证码"
        },
        color = if (waiting) SuchaGrayText else SuchaCyan,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(enabled = !waiting, onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 6.dp),
    )
}

/** The terms checkbox with links to 服务协议 and 隐私条款. */
@Composable
internal fun LoginAgreementRow(agreed: Boolean, onToggleAgree: () -> Unit, onOpenAgreement: (Int, String) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Row(
            Modifier.toggleable(value = agreed, role = Role.Checkbox, onValueChange = { onToggleAgree() }),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(16.dp).clip(RoundedCornerShape(4.dp))
                    .background(if (agreed) SuchaCyan else Color.White)
                    .border(1.dp, if (agreed) SuchaCyan else SuchaGrayText, RoundedCornerShape(4.dp)),
                contentAlignment = Alignment.Center,
            ) { if (agreed) LoginGlyph(LoginGlyphType.Check, Color.White, 12.dp) }
            Spacer(Modifier.width(6.dp))
            Text("我已阅读并同意", color = SuchaSubText, fontSize = 11.5.sp)
        }
        AgreementLinks(onOpenAgreement)
    }
}

@Composable
private fun AgreementLinks(onOpenAgreement: (Int, String) -> Unit) {
    Text("《服务协议》", color = SuchaCyan, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clickable { onOpenAgreement(5, "服务协议") })
    Text("和", color = SuchaSubText, fontSize = 11.5.sp)
    Text("《隐私条款》", color = SuchaCyan, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clickable { onOpenAgreement(3, "隐私条款") })
}

/** Asks for the terms before a login action; confirming agrees and runs the held action. */
@Composable
internal fun LoginAgreementGateDialog(
    onDismiss: () -> Unit,
    onConfirmed: () -> Unit,
    onOpenAgreement: (Int, String) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirmed, content = AgreementActionStyle) },
        dismissButton = { TextButton(onClick = onDismiss, content = AgreementDeclineStyle) },
        title = AgreementTitleStyle,
        text = {
            Column {
                Text("登录前请阅读并同意以下协议：", color = SuchaSubText, fontSize = 13.sp)
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) { AgreementLinks(onOpenAgreement) }
            }
        },
        containerColor = Color.White,
    )
}

@Composable
internal fun LoginGlassToast(text: String, isError: Boolean) {
    val accent = if (isError) SuchaRed else SuchaGreen
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0xF2FFFFFF))
            .border(1.dp, accent.copy(alpha = 0.4f), RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LoginGlyph(if (isError) LoginGlyphType.Alert else LoginGlyphType.Check, accent, 16.dp)
        Spacer(Modifier.width(8.dp))
        Text(text, color = SuchaText, fontSize = 13.sp, lineHeight = 18.sp)
    }
}

@Composable
internal fun LoginFooter(modifier: Modifier, updateVersion: String, onUpdate: () -> Unit) {
    Row(modifier, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Text("v$updateVersion", color = SuchaGrayText, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
        Spacer(Modifier.width(8.dp))
        Text("更新", color = SuchaCyan, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clickable(onClick = onUpdate))
    }
}
