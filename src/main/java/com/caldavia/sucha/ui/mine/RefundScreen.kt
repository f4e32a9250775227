package com.caldavia.sucha.ui.mine

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.SoftButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/** 退款申请页：已有申请时显示其状态，否则填写姓名、手机号、金额、原因并可附一张凭证图片后提交。 */
@Composable
fun RefundScreen(onBack: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val model: RefundViewModel = viewModel()
    val loading = model.loading.collectAsState()
    val detail = model.detail.collectAsState()
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val reason = remember { mutableStateOf("") }
    val picUrl = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val uploading = remember { mutableStateOf(false) }
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        uploading.value = true
        model.uploadImage(uri) { url ->
            uploading.value = false
            if (url == null) toast(context, "图片上传失败") else picUrl.value = url
        }
    }

    LaunchedEffect(Unit) { model.load() }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            MinePageTopBar("退款申请", "REFUND.HUD", onBack) { RefundStatusContent(loading, detail)() }
            Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            ) {
                Spacer(Modifier.height(6.dp))
                val current = detail.value
                when {
                    loading.value -> LoadingView("加载中…")
                    current != null -> SuchaCard(title = "REFUND.STATUS") {
                        val done = current.status == 3
                        Text(
                            if (done) "退款已完成" else "退款处理中",
                            color = if (done) SuchaGreen else SuchaOrange, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(8.dp))
                        Text("申请时间：${current.createTime}", color = SuchaSubText, fontSize = 12.sp)
                        Text("退款金额：${current.refundAmount}", color = SuchaText, fontSize = 13.sp)
                        Text("退款原因：${current.refundReason}", color = SuchaText, fontSize = 13.sp)
                        if (current.failReason.isNotBlank()) {
                            Text("处理说明：${current.failReason}", color = SuchaRed, fontSize = 12.sp)
                        }
                    }
                    else -> SuchaCard(title = "REFUND.FORM") {
                        HudField("姓名", name.value, "请输入姓名", onValueChange = { name.value = it.take(20) })
                        Spacer(Modifier.height(14.dp))
                        HudField(
                            "手机号", phone.value, "请输入 11 位手机号", keyboardType = KeyboardType.Phone,
                            onValueChange = { phone.value = it.filter { c -> c.isDigit() }.take(11) },
                        )
                        Spacer(Modifier.height(14.dp))
                        HudField(
                            "退款金额（元）", amount.value, "请输入退款金额", keyboardType = KeyboardType.Decimal,
                            onValueChange = { amount.value = it.filter { c -> c.isDigit() || c == '.' } },
                        )
                        Spacer(Modifier.height(14.dp))
                        HudField(
                            "退款原因", reason.value, "请描述退款原因", singleLine = false,
                            onValueChange = { reason.value = it.take(500) },
                        )
                        Spacer(Modifier.height(14.dp))
                        SoftButton(
                            if (uploading.value) "上传中…" else if (picUrl.value.isBlank()) "上传凭证图片" else "更换凭证图片",
                            Modifier.fillMaxWidth(),
                        ) { if (!uploading.value) pickImage.launch("image/*") }
                        if (picUrl.value.isNotBlank()) {
                            Spacer(Modifier.height(10.dp))
                            AssetImage(picUrl.value, Modifier.size(96.dp).clip(RoundedCornerShape(10.dp)))
                        }
                        Spacer(Modifier.height(20.dp))
                        GradientButton(
                            text = if (busy.value) "提交中…" else "提交申请",
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy.value,
                            loading = busy.value,
                            onClick = RefundActionCallback(context, scope, name, phone, amount, reason, picUrl, busy, model),
                        )
                    }
                }
                Spacer(Modifier.height(26.dp))
            }
        }
    }
}
