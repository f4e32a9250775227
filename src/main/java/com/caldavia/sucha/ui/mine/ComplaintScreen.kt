/*
 * Renders a complaint form whose three inputs live in remembered state and are trimmed or filtered
 * as they are typed, then validated when the submit button is pressed. A valid form is sent in a
 * coroutine through Api.service.complaintAdd, and the result goes through unwrap. On success the
 * screen shows a toast and calls onBack; on failure it shows the error message. The busy flag
 * locks the button while a request is in flight. HudField supplies each labelled input with its
 * placeholder and counter, and an infinite transition drives the pulsing dot in the header card.
 */
package com.caldavia.sucha.ui.mine

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ComplaintBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.launch

/**
 * 监管投诉页（CMP.HUD）：填写姓名、手机号与投诉内容后提交。
 */
@Composable
fun ComplaintScreen(onBack: () -> Unit) {
    StatusBarAppearance(true)
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Plain remember keeps these values across recompositions but not across configuration changes
    // such as rotation, so a half-filled form is lost then.
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    // The button text, enabled state and loading indicator all read busy; it is set before the
    // request is launched and cleared after it finishes.
    var busy by remember { mutableStateOf(false) }

    val transition = rememberInfiniteTransition(label = "cmpPulse")
    // Pulse runs from 0.3 to 1 over 2400 ms and back again because of RepeatMode.Reverse, and it
    // repeats for as long as the screen is composed.
    val pulse by transition.animateFloat(
        initialValue = 0.3f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2400, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "cmpPulseAlpha",
    )

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(modifier = Modifier.fillMaxSize()) {
            MinePageTopBar(title = "监管投诉", subtitle = "CMP.HUD", onBack = onBack) {}
            // The weight gives this column the height left under the top bar, and the vertical
            // scroll keeps the lower fields and button reachable on short screens or when the
            // keyboard is open.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp),
            ) {
                Spacer(Modifier.height(6.dp))

                // 通道头卡片
                SuchaCard(padding = 16.dp, shape = RoundedCornerShape(20.dp), showCorners = true, title = "CMP.CHANNEL") {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AssetImage("static/tech/round/mine/jianguantousu.png", Modifier.size(46.dp))
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text("监管投诉通道", color = SuchaText, fontWeight = FontWeight.Bold, fontSize = 16.sp, letterSpacing = 0.3.sp, lineHeight = 22.5.sp)
                            Spacer(Modifier.height(4.dp))
                            Text("投诉信息将加密提交至监管通道", color = SuchaSubText, fontSize = 12.sp)
                        }
                        // The alpha maps pulse into 0.35..1: at pulse 0.3 it is 0.3*0.65+0.35 =
                        // 0.545, and at pulse 1 it is 1.0, so the dot never fades out completely.
                        Box(
                            modifier = Modifier
                                .size(7.dp)
                                .clip(CircleShape)
                                .background(SuchaOrange.copy(alpha = pulse * 0.65f + 0.35f)),
                        )
                    }
                }

                Spacer(Modifier.height(14.dp))

                SuchaCard(padding = 16.dp, shape = RoundedCornerShape(20.dp), title = "CMP.FORM") {
                    Text("投诉信息", color = SuchaText, fontWeight = FontWeight.Bold, fontSize = 16.sp, letterSpacing = 0.3.sp)
                    Spacer(Modifier.height(5.dp))
                    Text("请填写真实有效信息，便于监管部门核实处理", color = SuchaSubText, fontSize = 12.sp)

                    Spacer(Modifier.height(16.dp))
                    // take(20) also truncates pasted text, so the counter never shows more than
                    // 20.
                    HudField(
                        label = "姓名（必填）",
                        value = name,
                        placeholder = "请输入真实姓名",
                        counter = "${name.length}/20",
                        onValueChange = { name = it.take(20) },
                    )

                    Spacer(Modifier.height(14.dp))
                    HudField(
                        label = "联系方式（必填）",
                        value = phone,
                        placeholder = "请输入 11 位手机号",
                        counter = "${phone.length}/11",
                        keyboardType = KeyboardType.Phone,
                        onValueChange = { phone = it.filter { c -> c.isDigit() }.take(11) },
                    )

                    Spacer(Modifier.height(14.dp))
                    // The 500 cap is applied to the raw text, while the minimum of 10 is checked
                    // later on the trimmed text.
                    HudField(
                        label = "投诉内容（至少 10 个字）",
                        value = content,
                        placeholder = "请描述投诉事由、时间与对象…",
                        counter = "${content.length}/500",
                        singleLine = false,
                        onValueChange = { content = it.take(500) },
                    )

                    Spacer(Modifier.height(20.dp))
                    GradientButton(
                        text = if (busy) "提交中…" else "提交投诉",
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy,
                        loading = busy,
                    ) {
                        // Checks run in order and stop at the first failure; return@GradientButton
                        // leaves only this click lambda, so busy is never set for invalid input.
                        if (name.isBlank()) { ctx.toast("请填写姓名"); return@GradientButton }
                        if (phone.isBlank()) { ctx.toast("请填写联系方式"); return@GradientButton }
                        // The input filter already guarantees digits only and at most 11 of them,
                        // so this regex effectively checks for exactly 11 digits starting with 1
                        // and a second digit of 3-9; "12800138000" fails on its second digit.
                        if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) { ctx.toast("请输入正确的手机号"); return@GradientButton }
                        // Counts characters of the trimmed text, so surrounding spaces do not count
                        // toward the minimum of 10.
                        if (content.trim().length < 10) { ctx.toast("投诉内容至少需要10个字符"); return@GradientButton }
                        busy = true
                        // This scope belongs to the composition, so the request is cancelled if
                        // the screen leaves composition before it completes.
                        scope.launch {
                            // runCatching turns any exception from the network call or from unwrap
                            // into the onFailure branch, so a failed request never crashes the
                            // click handler.
                            runCatching {
                                (Api.service.complaintAdd(ComplaintBody(name.trim(), phone, content.trim()))).unwrap()
                            }.onSuccess {
                                ctx.toast("提交成功，我们会尽快处理您的投诉")
                                // onBack runs only after a successful unwrap, so a failed
                                // submission leaves the user on the filled-in form.
                                onBack()
                            }.onFailure { ctx.toast(it.message ?: "提交失败") }
                            // This line runs after both outcomes, so the button becomes usable
                            // again after a failure.
                            busy = false
                        }
                    }

                    Spacer(Modifier.height(12.dp))
                    Text(
                        "提交后将进入人工审核，处理结果会通过消息中心通知",
                        color = SuchaGrayText, fontSize = 12.5.sp, lineHeight = 17.5.sp,
                    )
                    Spacer(Modifier.height(12.dp))
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(0.6.dp)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(Color.Transparent, SuchaOrange.copy(alpha = 0.2f), Color.Transparent),
                                ),
                            ),
                    )
                    Spacer(Modifier.height(11.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(SuchaOrange),
                        )
                        Spacer(Modifier.width(9.dp))
                        Text(
                            "投诉信息仅用于监管处理，请确保内容真实有效。",
                            color = SuchaSubText, fontSize = 11.5.sp, lineHeight = 17.sp,
                        )
                    }
                }
                Spacer(Modifier.height(26.dp))
            }
        }
    }
}

/**
 * The field is controlled: it shows value and only reports edits through onValueChange, so the
 * caller must write the new text back into its state for typing to have any visible effect.
 */
@Composable
internal fun HudField(
    label: String,
    value: String,
    placeholder: String,
    counter: String? = null,
    singleLine: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit,
) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = SuchaSubText, fontSize = 14.sp, modifier = Modifier.weight(1f))
            // A null counter hides the counter, and the label's weight then takes the whole row.
            if (counter != null) {
                Text(counter, color = SuchaGrayText, fontSize = 10.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 0.5.sp)
            }
        }
        Spacer(Modifier.height(8.dp))
        val shape = RoundedCornerShape(12.dp)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (singleLine) 50.dp else 118.dp)
                .clip(shape)
                .background(Color(0xF2FFFFFF))
                .border(1.dp, Color(0x330A85FF), shape)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            contentAlignment = if (singleLine) Alignment.CenterStart else Alignment.TopStart,
        ) {
            // The placeholder and the text field are stacked in the same Box, with the field drawn
            // over the placeholder; the placeholder is only composed while value is empty, so it
            // vanishes on the first character.
            if (value.isEmpty()) Text(placeholder, color = SuchaGrayText, fontSize = 14.sp)
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                singleLine = singleLine,
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                textStyle = TextStyle(color = SuchaText, fontSize = 14.sp),
                cursorBrush = SolidColor(SuchaCyan),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
