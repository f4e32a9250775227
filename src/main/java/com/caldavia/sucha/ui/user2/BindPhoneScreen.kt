/*
 * Renders a form for binding a phone number to the account: it loads the current user info once,
 * checks the phone and code locally, requests an SMS code with a 60-second resend countdown, and
 * then submits the binding. All state is held in remembered Compose variables. The local functions
 * sendCode and bindPhone launch coroutines in the screen's scope and set sending or busy around
 * each network call, so repeated taps are ignored. A successful binding calls fetchUserInfo again
 * and then onBound.
 */
package com.caldavia.sucha.ui.user2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.User2Api
import com.caldavia.sucha.core.net.User2BindPhoneBody
import com.caldavia.sucha.core.net.User2SendCodeBody
import com.caldavia.sucha.core.net.User2UserInfo
import com.caldavia.sucha.core.net.unwrap2
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 绑定手机号：POST /api/send 发码 + POST /api/bindPhone 绑定。 */
@Composable
fun BindPhoneScreen(onBack: () -> Unit, onBound: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays null until the first fetch succeeds. If that fetch fails, the current-binding line is
    // never shown.
    var info by remember { mutableStateOf<User2UserInfo?>(null) }
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var countdown by remember { mutableIntStateOf(0) }
    var sending by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once each time the screen enters composition. Failures are
    // swallowed and leave info as null.
    LaunchedEffect(Unit) {
        runCatching { User2Api.fetchUserInfo() }.onSuccess { info = it }
    }
    // Each decrement changes the key, which cancels and relaunches this effect, and the relaunched
    // effect waits another second. A value of 60 therefore ticks down to 0 over about 60 seconds
    // and then stops. Because the value is only remembered, leaving composition resets it to 0.
    LaunchedEffect(countdown) {
        if (countdown > 0) {
            delay(1000)
            countdown -= 1
        }
    }

    fun sendCode() {
        // Blocks a second request while one is in flight or the countdown runs. The button's
        // clickable is also disabled in those states, so this check repeats that guard.
        if (sending || countdown > 0) return
        val p = phone.trim()
        if (!isValidPhone2(p)) {
            toast(ctx, "请输入正确的手机号")
            return
        }
        scope.launch {
            sending = true
            runCatching { User2Api.service.sendCode(User2SendCodeBody(phone.trim())).unwrap2() }
                .onSuccess {
                    toast(ctx, "验证码已发送")
                    // The countdown starts only on success, so a failed send can be retried at
                    // once.
                    countdown = 60
                }
                .onFailure { toast(ctx, user2ErrorText(it)) }
            // runCatching turns errors into onFailure, so this reset is reached after either
            // outcome.
            sending = false
        }
    }

    fun bindPhone() {
        if (busy) return
        val p = phone.trim()
        if (!isValidPhone2(p)) {
            toast(ctx, "请输入正确的手机号")
            return
        }
        // Only a minimum length of 4 is checked here. The field caps input at 6 digits, so a code
        // of 4 to 6 digits is accepted.
        if (code.trim().length < 4) {
            toast(ctx, "请输入正确的验证码")
            return
        }
        scope.launch {
            busy = true
            runCatching { User2Api.service.bindPhone(User2BindPhoneBody(p, code.trim())).unwrap2() }
                .onSuccess {
                    // The result of this fetch is discarded and any failure is swallowed, so the
                    // binding is still reported as successful.
                    runCatching { User2Api.fetchUserInfo() }
                    toast(ctx, "绑定成功")
                    onBound()
                }
                .onFailure { toast(ctx, user2ErrorText(it)) }
            busy = false
        }
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            User2TopBar(title = "绑定手机号", code = "USER.BIND.TEL", onBack = onBack)
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp),
            ) {
                Spacer(Modifier.height(18.dp))
                User2Heading("绑定手机号", "绑定后可用于账号登录、找回与接收重要通知，请填写本人实名手机号")
                Spacer(Modifier.height(18.dp))
                User2FormCard(title = "TEL.FORM") {
                    // orEmpty turns a null info or a null number into an empty string, which hides
                    // the current-binding line.
                    val current = info?.phoneNumber.orEmpty()
                    if (current.isNotBlank()) {
                        Text(
                            "当前绑定：" + maskPhone2(current), color = SuchaSubText, fontSize = 12.sp,
                            lineHeight = 17.sp,
                        )
                        Spacer(Modifier.height(12.dp))
                    }
                    Text("手机号", color = SuchaSubText, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(8.dp))
                    User2TextField(
                        value = phone,
                        onValueChange = {
                            if (it.length <= 11) phone = it.filter(Char::isDigit)
                        },
                        placeholder = "请输入手机号",
                        keyboardType = KeyboardType.Phone,
                        maxLength = 11,
                        enabled = !busy,
                    )
                    Spacer(Modifier.height(14.dp))
                    Text("验证码", color = SuchaSubText, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(8.dp))
                    User2TextField(
                        value = code,
                        onValueChange = {
                            if (it.length <= 6) code = it.filter(Char::isDigit)
                        },
                        placeholder = "请输入短信验证码",
                        keyboardType = KeyboardType.Number,
                        maxLength = 6,
                        enabled = !busy,
                    ) {
                        // Matches the guard at the top of sendCode, so the link is not clickable
                        // while a send is in flight or the countdown runs.
                        val canSend = !sending && countdown == 0
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier
                                    .width(1.dp)
                                    .height(18.dp)
                                    .background(Color(0x1A07182B)),
                            )
                            Spacer(Modifier.width(10.dp))
                            Text(
                                text = when {
                                    sending -> "发送中…"
                                    // Shows the remaining seconds, which the countdown effect
                                    // updates once per second.
                                    countdown > 0 -> "${countdown}s 后重发"
                                    else -> "获取验证码"
                                },
                                color = if (countdown <= 0 && !sending) SuchaCyanDeep else SuchaGrayText,
                                fontSize = 12.sp, fontWeight = FontWeight.Bold,
                                lineHeight = 17.sp,
                                modifier = Modifier.clickable(enabled = canSend) { sendCode() },
                            )
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "验证码 60 秒内有效，请注意查收短信；如未收到请检查手机号或稍后重试",
                        color = SuchaGrayText, fontSize = 12.5.sp, lineHeight = 17.5.sp,
                    )
                }
                Spacer(Modifier.height(24.dp))
                // While busy, the button shows loading and is disabled, which matches the busy
                // guard in bindPhone.
                GradientButton(
                    text = if (busy) "提交中…" else "确认绑定",
                    loading = busy, enabled = !busy, onClick = { bindPhone() },
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    "接口：POST /api/send + POST /api/bindPhone（Authorization 鉴权，platForm=android）",
                    color = SuchaCyanDeep.copy(alpha = 0.75f), fontSize = 12.5.sp, lineHeight = 17.5.sp,
                )
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}
