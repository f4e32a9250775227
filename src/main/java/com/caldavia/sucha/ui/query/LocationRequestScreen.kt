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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.core.net.LocationRequestBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.authz.authzRequestTypeIcon
import com.caldavia.sucha.ui.authz.authzRequestTypeLabel
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import kotlinx.coroutines.launch

/** The stand-in's answers to a request it does not take: no membership, not senior, target not registered. */
private const val CODE_VIP_REQUIRED = 402
private const val CODE_SENIOR_VIP_REQUIRED = 403
private const val CODE_NOT_INSTALLED = 410

/** A confirmation step of the locate flow: [actionText] labels its confirm button. */
data class LocDialog(val title: String, val message: String, val actionText: String)

/** Checks what the user typed for [type]: a mobile number (1, 2), a WeChat id (3) or a QQ number (4). */
fun validateLocateTarget(type: Int, value: String): String? = when (type) {
    3 -> if (value.isBlank()) "请输入对方微信号" else null
    4 -> when {
        value.isBlank() -> "请输入对方QQ号"
        !Regex("^[1-9]\\d{4,11}$").matches(value) -> "请输入正确的QQ号"
        else -> null
    }
    else -> validatePhone(value)
}

/**
 * 手机定位 / 实时跟踪 / 微信定位 / QQ定位：向对方发送定位授权请求，对方同意后在定位记录中查看位置。
 * 微信 / QQ 定位仅高级会员可用；初级会员定位需对方已注册安装（否则可升级或分享安装）。
 */
@Composable
fun LocationRequestScreen(
    type: Int,
    onBack: () -> Unit,
    onOpenLogin: () -> Unit,
    onOpenVip: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenMap: () -> Unit,
) {
    StatusBarAppearance(true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val target = remember { mutableStateOf("") }
    val inputError = remember { mutableStateOf<String?>(null) }
    val flow = remember { mutableStateOf<QueryFlowUi?>(null) }
    val confirm = remember { mutableStateOf<LocDialog?>(null) }
    val vipOnly = remember { mutableStateOf(false) }
    val notInstalled = remember { mutableStateOf<String?>(null) }
    val title = authzRequestTypeLabel(type)
    val shareInstall = shareInstallToast(context)

    fun send() {
        val input = target.value.trim()
        flow.value = QueryFlowUi.Running(0.5f, 1, "正在发送授权请求…", input)
        scope.launch {
            runCatching { Api.service.requestLocation(LocationRequestBody(type, input)).unwrap() }
                .onSuccess {
                    flow.value = QueryFlowUi.Success("授权请求已发送", "等待对方授权", input, "去定位记录", onOpenHistory)
                }
                .onFailure { e ->
                    flow.value = null
                    when ((e as? ApiException)?.code) {
                        401 -> onOpenLogin()
                        CODE_VIP_REQUIRED -> flow.value = QueryFlowUi.VipRequired(e.message ?: "开通会员后即可发起定位", onOpenVip)
                        CODE_SENIOR_VIP_REQUIRED -> vipOnly.value = true
                        CODE_NOT_INSTALLED -> notInstalled.value = e.message ?: "对方暂未安装"
                        else -> flow.value = QueryFlowUi.Failure(e.message ?: "发送失败，请稍后重试") { send() }
                    }
                }
        }
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            HudQueryHeader(
                title = title,
                english = "LOCATE.REQUEST",
                subtitle = "对方同意授权后即可查看其位置",
                onBack = onBack,
                trailing = {
                    Text("定位记录", Modifier.clickable(onClick = onOpenHistory).padding(8.dp), color = SuchaCyanDeep, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                },
            )
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                when (val ui = flow.value) {
                    is QueryFlowUi.Success -> HudCard(accent = SuchaCyan) {
                        AuthorizationSentContent(ui.input, onDismiss = { flow.value = null; target.value = "" }, onOpenHistory = ui.onAction)
                    }
                    is QueryFlowUi.VipRequired -> HudCard(label = "VIP.REQUIRED", accent = SuchaGold) {
                        Text(ui.message, color = SuchaSubText, fontSize = 14.sp)
                        Spacer(Modifier.height(12.dp))
                        HudPrimaryButton("开通会员", onClick = ui.onOpenVip)
                        Spacer(Modifier.height(8.dp))
                        HudMinorButton("返回", modifier = Modifier.fillMaxWidth()) { flow.value = null }
                    }
                    else -> HudCard(label = "TARGET") {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            HudIconCore(authzRequestTypeIcon(type), 44.dp, 22.dp)
                            Text(
                                if (type >= 3) "输入对方账号，对方确认后即可定位" else "输入对方手机号，对方确认授权后即可定位",
                                Modifier.padding(start = 10.dp),
                                color = SuchaSubText,
                                fontSize = 12.5.sp,
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        HudInputPill(
                            value = target.value,
                            onValueChange = { target.value = it.take(if (type == 3) 32 else if (type == 4) 12 else 11); inputError.value = null },
                            hint = when (type) { 3 -> "请输入对方微信号"; 4 -> "请输入对方QQ号"; else -> "请输入对方手机号" },
                            keyboard = if (type == 3) KeyboardType.Text else KeyboardType.Number,
                        )
                        inputError.value?.let {
                            Spacer(Modifier.height(6.dp))
                            Text(it, color = SuchaRed, fontSize = 12.sp)
                        }
                        (ui as? QueryFlowUi.Failure)?.let {
                            Spacer(Modifier.height(6.dp))
                            Text(it.message, color = SuchaRed, fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(14.dp))
                        HudPrimaryButton(
                            text = if (ui is QueryFlowUi.Failure) "重新发送" else "发起定位",
                            loading = ui is QueryFlowUi.Running,
                        ) {
                            val error = validateLocateTarget(type, target.value.trim())
                            when {
                                error != null -> inputError.value = error
                                !Session.isLoggedIn -> onOpenLogin()
                                else -> confirm.value = LocDialog(
                                    "确认发起$title",
                                    "将向 ${target.value.trim()} 发送定位授权请求，对方同意后您即可查看其位置。",
                                    "发送请求",
                                )
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                        Text(
                            "发起即表示您已阅读并同意《隐私条款》，仅可定位已明确同意的亲友",
                            Modifier.clickable(onClick = onOpenPrivacy),
                            color = SuchaSubText,
                            fontSize = 11.sp,
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                HudMinorButton("查看我的位置", modifier = Modifier.fillMaxWidth(), onClick = onOpenMap)
            }
        }

        confirm.value?.let { dialog ->
            AlertDialog(
                onDismissRequest = { confirm.value = null },
                title = { Text(dialog.title) },
                text = { Text(dialog.message) },
                confirmButton = { TextButton(onClick = { confirm.value = null; send() }, content = locDialogActionLabel(dialog)) },
                dismissButton = { TextButton(onClick = { confirm.value = null }) { Text("取消", color = SuchaSubText) } },
            )
        }
        if (vipOnly.value) {
            VipOnlyOverlay(
                upgrade = (Session.userInfo()?.isVip ?: 0) > 0,
                onUpgrade = { vipOnly.value = false; onOpenVip() },
                onClose = { vipOnly.value = false },
            )
        }
        notInstalled.value?.let { message ->
            NotInstalledOverlay(
                message = message,
                targetLabel = target.value.trim(),
                onUpgrade = { notInstalled.value = null; onOpenVip() },
                onShare = { scope.launch(block = shareInstall) },
                onClose = { notInstalled.value = null },
            )
        }
    }
}

/** Secondary action: a light pill with cyan text. */
@Composable
fun HudMinorButton(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = SuchaCyanDeep,
    onClick: () -> Unit,
) {
    Box(
        modifier
            .height(42.dp)
            .clip(RoundedCornerShape(50))
            .background(Color(0xE6FFFFFF))
            .border(0.8.dp, SuchaCyan.copy(alpha = 0.3f), RoundedCornerShape(50))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = textColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
