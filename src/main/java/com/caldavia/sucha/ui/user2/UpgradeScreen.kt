/*
 * Shows the app-update screen. On entry and on each retry, it asks the update service whether a
 * newer build exists for the current version digits. It then shows a loading view, an error card,
 * an update card or an up-to-date card, followed by a fixed app-info list. Four remembered values
 * (loading, error, info, retry) drive the whole layout; bumping retry is the only way to run the
 * check again, and the effect keyed on it rewrites the other three. Downloads leave the app
 * through a VIEW intent, and toasts cover a blank URL or a launch failure.
 */
package com.caldavia.sucha.ui.user2

import android.content.Context
import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.User2Api
import com.caldavia.sucha.core.net.unwrap2
import com.caldavia.sucha.core.net.User2UpdateInfo
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.SectionTitle
import com.caldavia.sucha.ui.common.SoftButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaGreenDeep
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * onBack goes only to the top bar and onOpenAbout only to the last info row; the screen has no
 * other navigation.
 */
@Composable
fun UpgradeScreen(
    onBack: () -> Unit,
    onOpenAbout: () -> Unit
) {
    StatusBarAppearance(true)
    val context = LocalContext.current
    rememberCoroutineScope()

    // loading starts true so the first frame shows the loading view before the effect has run;
    // error and info start null, and retry is just a counter whose changes restart the check.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<User2UpdateInfo?>(null) }
    var retry by remember { mutableStateOf(0) }

    // 只保留版本名中的数字，取不到时按 "0" 查询
    val currentDigits = "2.2.5".trim().removePrefix("v").filter { it.isDigit() }.ifBlank { "0" }

    // A blank URL is caught up front and never turned into an intent. Any throwable from
    // startActivity, such as when no activity can handle the VIEW action, becomes a toast instead
    // of escaping the click handler.
    fun openDownload(context: Context, url: String) {
        if (url.isBlank()) {
            toast(context, "下载地址暂不可用，请前往应用市场更新")
            return
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Throwable) {
            toast(context, "无法打开下载地址，请前往应用市场更新")
        }
    }

    // Keyed on retry, so this runs once on first composition and again each time the error card or
    // the recheck button increments the counter. Each run first sets loading and clears error, so
    // the previous message never shows during the new attempt.
    LaunchedEffect(retry) {
        loading = true
        error = null
        // With the version "2.2.5", currentDigits is "225", so that is the value sent. Any
        // exception from the request or from unwrap2 goes to onFailure and becomes display text.
        // info is not touched on failure, so a result from an earlier successful check stays on
        // screen beneath the error card.
        runCatching { User2Api.service.checkUpdate(currentDigits).unwrap2() }
            .onSuccess { info = it }
            .onFailure { error = user2ErrorText(it) }
        // This line is reached on both success and failure, because runCatching absorbs the
        // exception.
        loading = false
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            // `info?.hasUpdate == true` treats a null info (still loading or failed) the same as
            // no update. That means the bar reads LATEST with the green accent until a result with
            // hasUpdate arrives.
            User2TopBar(
                title = "版本升级",
                code = "APP.UPDATE",
                onBack = onBack,
                pillText = if (info?.hasUpdate == true) "NEW" else "LATEST",
                pillColor = if (info?.hasUpdate == true) SuchaGold else SuchaGreenDeep
            )

            // While loading, the whole body below the top bar is swapped out. Starting a retry
            // therefore hides the error, result and info cards until the call finishes.
            if (loading) {
                LoadingView("正在检查新版本…")
            } else {
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 18.dp)
                ) {
                    Spacer(Modifier.height(18.dp))

                    // 品牌横幅
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(22.dp))
                            .background(
                                brush = Brush.linearGradient(
                                    colors = listOf(Color(0xFF0A84FF), Color(0xFF00A6E8), Color(0xFF00BFDF))
                                )
                            )
                            .padding(horizontal = 20.dp, vertical = 22.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = "速查定位",
                                color = Color.White,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 1.sp
                            )
                            Spacer(Modifier.height(6.dp))
                            Text(
                                text = "当前版本 v2.2.5 (213)",
                                color = Color.White.copy(alpha = 0.85f),
                                fontSize = 12.sp,
                                lineHeight = 17.sp
                            )
                        }
                        Box(
                            Modifier
                                .size(52.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .background(Color.White.copy(alpha = 0.18f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("V", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                        }
                    }

                    Spacer(Modifier.height(20.dp))

                    // The whole card is clickable and increments retry, which restarts the effect
                    // above; the "重试" text is only a label, not a separate button.
                    if (error != null) {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(16.dp))
                                .background(Color(0x14F0445C))
                                .border(1.dp, Color(0x33F0445C), RoundedCornerShape(16.dp))
                                .clickable { retry++ }
                                .padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(
                                    text = "检查更新失败",
                                    color = SuchaText,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Spacer(Modifier.height(4.dp))
                                // The enclosing error != null check means the value is non-null
                                // when this line composes.
                                Text(error!!, color = SuchaSubText, fontSize = 12.sp)
                            }
                            Text("重试", color = SuchaCyanDeep, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.height(18.dp))
                    }

                    // info is copied into a local because Kotlin cannot smart-cast a delegated
                    // property. The checks below need u to stay non-null for the whole branch.
                    val u = info
                    // There are three outcomes. A result with hasUpdate shows the update card, a
                    // result without it shows the up-to-date card, and a null info (first check
                    // failed) shows neither card.
                    if (u != null && u.hasUpdate) {
                        SectionTitle(title = "发现新版本", subtitle = "UPDATE.FOUND")
                        Spacer(Modifier.height(10.dp))
                        User2FormCard(title = "UPDATE.NOTE") {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("新版本", color = SuchaSubText, fontSize = 14.sp, lineHeight = 19.5.sp)
                                Spacer(Modifier.size(10.dp))
                                // The fallback chain uses version first, then versionName, then a
                                // fixed label. For example, version "" with versionName "2.3.0"
                                // shows "2.3.0", and both blank show the fixed text.
                                Text(
                                    text = u.version.ifBlank { u.versionName }.ifBlank { "最新版" },
                                    color = SuchaGold,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 21.sp
                                )
                                Spacer(Modifier.weight(1f))
                                // isFullApk alone picks this badge, the button wording and whether
                                // the note below appears. The download call is the same either
                                // way.
                                Text(
                                    if (u.isFullApk) "整包 APK" else "热更新包",
                                    color = SuchaCyanDeep,
                                    fontSize = 10.5.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            // The divider and "更新内容" block appear only when the text has
                            // non-whitespace content, so an empty note leaves just the version
                            // row.
                            if (u.updateContent.isNotBlank()) {
                                Spacer(Modifier.height(12.dp))
                                User2Divider()
                                Spacer(Modifier.height(12.dp))
                                Text("更新内容", color = SuchaSubText, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                                Spacer(Modifier.height(6.dp))
                                Text(u.updateContent, color = SuchaText, fontSize = 12.5.sp, lineHeight = 17.5.sp)
                            }
                        }
                        Spacer(Modifier.height(20.dp))
                        // The URL is read from u when clicked. A blank downloadUrl still renders
                        // the button and produces the toast inside openDownload.
                        GradientButton(
                            text = if (u.isFullApk) "立即下载安装" else "打开下载地址",
                            onClick = { openDownload(context, u.downloadUrl) }
                        )
                        Spacer(Modifier.height(10.dp))
                        // This note shows only for non-full packages and explains that the native
                        // app cannot install them directly.
                        if (!u.isFullApk) {
                            Text(
                                "后端下发的是 uni-app 热更新包（.wgt），原生版无法直接安装；建议通过应用市场更新，或联系客服获取整包。",
                                color = SuchaGrayText,
                                fontSize = 12.5.sp,
                                lineHeight = 17.5.sp
                            )
                        }
                    } else if (u != null) {
                        // This branch is reached only when a result arrived with hasUpdate false.
                        SectionTitle(title = "版本状态", subtitle = "UPDATE.CHECKED")
                        Spacer(Modifier.height(10.dp))
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(18.dp))
                                .background(Color(0x1410C48F))
                                .border(1.dp, SuchaGreen.copy(alpha = 0.25f), RoundedCornerShape(18.dp))
                                .padding(18.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                Modifier
                                    .size(30.dp)
                                    .clip(RoundedCornerShape(15.dp))
                                    .background(SuchaGreen.copy(alpha = 0.16f)),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("✓", color = SuchaGreenDeep, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            }
                            Spacer(Modifier.size(12.dp))
                            Column {
                                Text("已是最新版本", color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(3.dp))
                                Text(
                                    "当前 v2.2.5 无需更新",
                                    color = SuchaSubText,
                                    fontSize = 11.5.sp,
                                    lineHeight = 16.sp
                                )
                            }
                        }
                        Spacer(Modifier.height(14.dp))
                        // This does the same as tapping the error card: bumping retry re-runs the
                        // check and shows the loading view.
                        SoftButton("重新检查", modifier = Modifier.fillMaxWidth(), onClick = { retry++ })
                    }

                    Spacer(Modifier.height(24.dp))
                    SectionTitle(title = "应用信息", subtitle = "APP.INFO")
                    Spacer(Modifier.height(10.dp))
                    // Every row holds fixed text, so this card never reflects the server result.
                    // Only the last row gets an onClick and can be tapped.
                    User2FormCard(title = "INFO.LIST") {
                        User2Row("应用名称", "速查定位")
                        User2Divider()
                        User2Row("包名", "com.dorlevo.powerleveling")
                        User2Divider()
                        User2Row("版本号", "v2.2.5")
                        User2Divider()
                        User2Row("版本代号", "213")
                        User2Divider()
                        User2Row("关于我们", "备案 · 协议 · 热线", onClick = onOpenAbout)
                    }

                    Spacer(Modifier.height(18.dp))
                    // The path text uses currentDigits, so with "2.2.5" it reads
                    // /api/checkUpdateNew/225/android, matching the argument passed to
                    // checkUpdate.
                    Text(
                        "检查更新接口：GET /api/checkUpdateNew/$currentDigits/android（已实测 200）",
                        color = SuchaGrayText,
                        fontSize = 12.5.sp,
                        lineHeight = 17.5.sp
                    )
                    Spacer(Modifier.height(26.dp))
                }
            }
        }
    }
}
