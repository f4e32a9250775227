package com.caldavia.sucha.ui.keepalive

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.keepalive.KeepAliveService
import com.caldavia.sucha.core.keepalive.KeepAliveState
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.ui.common.SoftButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.delay

/**
 * 定位守护（自动上报）：总开关、上报间隔 30/60/120 秒、今日上报次数、最近上报与连续失败，
 * 后台运行指引与隐私说明。开关打开即启动 [KeepAliveService]；未登录先去登录。
 */
@Composable
fun KeepAliveScreen(onBack: () -> Unit, onLogin: () -> Unit) {
    StatusBarAppearance(true)
    val context = LocalContext.current
    remember { KeepAliveState.init(context) }
    val s by KeepAliveState.state.collectAsState()
    // 距今 is read again at each wall-clock second, not only when the state changes.
    var age by remember(s) { mutableStateOf(s.lastReportAgeText) }
    LaunchedEffect(s) { while (true) { delay(1000 - System.currentTimeMillis() % 1000); age = s.lastReportAgeText } }

    fun switchOn() {
        KeepAliveState.setEnabled(true)
        KeepAliveService.start(context)
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { if (Locator.hasPermission(context)) switchOn() else toast(context, "未授予定位权限，无法自动上报") }

    fun onToggle(on: Boolean) {
        when {
            !on -> {
                KeepAliveState.setEnabled(false)
                KeepAliveService.stop(context)
            }
            !Session.isLoggedIn -> onLogin()
            !Locator.hasPermission(context) -> permissionLauncher.launch(Locator.permissions())
            else -> switchOn()
        }
    }

    // 已开启但服务不在（进程被回收后重进本页）：登录态仍在就重新拉起
    LaunchedEffect(Unit) {
        if (KeepAliveState.state.value.pendingStart && Session.isLoggedIn && Locator.hasPermission(context)) {
            KeepAliveService.start(context)
        }
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar("定位守护", onBack)
            Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Spacer(Modifier.height(2.dp))
                SuchaCard(title = "KEEPALIVE.STATUS", highlight = s.enabled) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("自动上报位置", color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.height(6.dp))
                            when {
                                s.running -> StatusPill("运行中", color = SuchaGreen, pulse = true)
                                s.pendingStart -> StatusPill("待启动", color = SuchaOrange)
                                else -> StatusPill("已关闭", color = SuchaGrayText)
                            }
                        }
                        Switch(
                            checked = s.enabled,
                            onCheckedChange = { onToggle(it) },
                            modifier = Modifier.semantics { contentDescription = "自动上报开关" },
                            colors = SwitchDefaults.colors(checkedTrackColor = SuchaCyan),
                        )
                    }
                    Spacer(Modifier.height(14.dp))
                    Row {
                        KeepAliveStat("今日上报", "${s.todayCount} 次", Modifier.weight(1f))
                        KeepAliveStat("最近上报", s.lastReportText, Modifier.weight(1f))
                        KeepAliveStat("距今", age, Modifier.weight(1f))
                    }
                    s.lastFixSummary?.let {
                        Spacer(Modifier.height(10.dp))
                        Text("最近定位：$it", color = SuchaSubText, fontSize = 12.sp)
                    }
                    if (s.consecutiveFailures > 0) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "连续失败 ${s.consecutiveFailures} 次：${s.lastError ?: "上报失败"}（将延长间隔重试）",
                            color = SuchaRed, fontSize = 12.sp, lineHeight = 17.sp,
                        )
                    }
                    if (!Session.isLoggedIn) {
                        Spacer(Modifier.height(12.dp))
                        Text("登录后才能上报位置", color = SuchaOrange, fontSize = 12.sp)
                        Spacer(Modifier.height(8.dp))
                        SoftButton("去登录", Modifier.fillMaxWidth(), onClick = onLogin)
                    }
                }

                SuchaCard(title = "REPORT.INTERVAL") {
                    Text("上报间隔", color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        KeepAliveState.INTERVAL_OPTIONS_SECONDS.forEach { sec ->
                            val sel = s.intervalSeconds == sec
                            Box(
                                Modifier.weight(1f)
                                    .clip(cutCornerShape(10.dp, 4.dp))
                                    .background(if (sel) SuchaCyan.copy(alpha = 0.14f) else SuchaCyan.copy(alpha = 0.04f))
                                    .border(1.dp, SuchaCyan.copy(alpha = if (sel) 0.45f else 0.15f), cutCornerShape(10.dp, 4.dp))
                                    .clickable { KeepAliveState.setIntervalSeconds(sec) }
                                    .padding(vertical = 10.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("$sec 秒", color = if (sel) SuchaCyanDeep else SuchaSubText, fontSize = 13.sp,
                                    fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal)
                            }
                        }
                    }
                }

                SuchaCard(title = "BACKGROUND.GUIDE") {
                    Text("自启动 / 后台运行", color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    PrivacyLine("1.", text = "在系统设置 › 应用 中允许本应用「自启动」与「后台运行」。")
                    PrivacyLine("2.", text = "电池优化选择「不限制」，定位权限选择「始终允许」。")
                    PrivacyLine("3.", text = "在最近任务中锁定本应用，避免被一键清理。")
                }

                SuchaCard(title = "PRIVACY") {
                    Text("隐私说明", color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    keepAlivePrivacyNotice()
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@Composable
private fun KeepAliveStat(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = SuchaCyanDeep, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Spacer(Modifier.height(3.dp))
        Text(label, color = SuchaGrayText, fontSize = 11.5.sp)
    }
}

/** 说明行：行首符号（· 或序号）+ 正文。 */
@Composable
internal fun PrivacyLine(bullet: String, text: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        Text(bullet, color = SuchaCyan, fontSize = 13.sp, lineHeight = 19.sp, modifier = Modifier.width(16.dp))
        Text(text, color = SuchaSubText, fontSize = 13.sp, lineHeight = 19.sp)
    }
}
