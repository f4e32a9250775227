/*
 * Shows the About page: on entry it loads the about record with aboutUs(1), and when
 * openUserAgreement is true it also asks checkUpdateNew whether a newer build exists. Both
 * requests write into remembered MutableState holders. The top-bar pill, the hero card and the
 * update dialog all read those holders, so each one recomposes as the results arrive. The update
 * dialog opens only when the server reports a version newer than the built-in "2.2.5", or reports
 * an update with no version. Its confirm button hands the download URL to any app that can view
 * it.
 */
package com.caldavia.sucha.ui.mine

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.User2AboutUs
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.SectionTitle
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

/** ─── Screen ─── */
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onOpenAgreement: (id: Int, title: String) -> Unit,
    // about/version passes true: the version check runs on entry and its dialog opens.
    openUserAgreement: Boolean = false,
) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until aboutUs succeeds; the hero card then uses its version in place of the built-in
    // one.
    val aboutData = remember { mutableStateOf<User2AboutUs?>(null) }
    // Set from the thrown message. If that message is null, this stays null and the card shows the
    // slogan rather than an error.
    val aboutErr = remember { mutableStateOf<String?>(null) }
    // Starts true so the pill reads SYNCING and the card shows the syncing text before the first
    // response.
    val aboutLoading = remember { mutableStateOf(true) }
    val checking = remember { mutableStateOf(false) }
    val appUpdate = remember { mutableStateOf<AppUpdate?>(null) }
    val showDialog = remember { mutableStateOf(false) }

    // Keyed on Unit, so the about record is fetched once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Two failure points share one outcome: the request itself and unwrap() of its envelope.
        // Either one records its message in aboutErr.
        runCatching { Api.service.aboutUs(1) }
            .onSuccess { env -> runCatching { env.unwrap() }.onSuccess { aboutData.value = it }.onFailure { aboutErr.value = it.message } }
            .onFailure { aboutErr.value = it.message }
        // Cleared after success and failure alike, so the card always leaves the loading text.
        aboutLoading.value = false
    }

    // 点版本才查更新
    LaunchedEffect(openUserAgreement) {
        // The effect is keyed on the flag, so it runs again if the flag changes. It does nothing
        // while the flag is false.
        if (!openUserAgreement) return@LaunchedEffect
        checking.value = true
        // Must match the "v2.2.5" shown in the dialog and the hero-card fallback.
        val cur = "2.2.5"
        // 纯数字版本号
        val digits = cur.trim().removePrefix("v").filter { it.isDigit() }
        val runtime = digits.ifBlank { "0" }
        // The also block runs before onSuccess and onFailure, so the CHECKING state ends before
        // any toast or dialog.
        runCatching { Api.service.checkUpdateNew(runtime, "android") }
            .also { checking.value = false }
            .onSuccess { env ->
                if (env.code != 200) {
                    toast(context, env.msg.ifBlank { "检查更新失败，请稍后重试" })
                    return@onSuccess
                }
                // Null means the reply was not an object or did not signal an update.
                val u = parseAppUpdate(env.data)
                if (u == null) {
                    toast(context, "已是最新版本")
                    return@onSuccess
                }
                val remote = u.version
                // A blank remote version skips the comparison, so the dialog still opens. Example:
                // "2.2.5" against "2.3" compares [2,2,5] with [2,3]; at index 1, 2 < 3 gives -1,
                // so the dialog is shown.
                if (remote.isNotBlank() && compareVersion(cur, remote) >= 0) {
                    toast(context, "已是最新版本")
                    return@onSuccess
                }
                appUpdate.value = u
                showDialog.value = true
            }
            .onFailure {
                // Rethrown so that leaving the screen cancels the coroutine quietly instead of
                // toasting a failure.
                if (it is CancellationException) throw it
                toast(context, "检查更新失败，请稍后重试")
            }
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            MinePageTopBar(
                title = "关于我们",
                subtitle = "ABOUT.HUD",
                onBack = onBack,
            ) {
                StatusPill(
                    text = when {
                        checking.value -> "CHECKING"
                        aboutLoading.value -> "SYNCING"
                        else -> "ONLINE"
                    },
                    color = if (checking.value || aboutLoading.value) SuchaGold else SuchaGreen,
                    pulse = true,
                )
            }

            Column(
                Modifier.weight(1f).fillMaxWidth()
                    .verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            ) {
                Spacer(Modifier.height(6.dp))

                // ── Hero card ──
                SuchaCard(
                    padding = 18.dp,
                    shape = RoundedCornerShape(22.dp),
                    highlight = true,
                ) { AboutUsCardContent(aboutData, aboutLoading, aboutErr) }

                Spacer(Modifier.height(20.dp))
                SectionTitle(title = "运行信息", subtitle = "SYS.INFO")
                Spacer(Modifier.height(12.dp))
                SuchaCard(padding = 0.dp, shape = RoundedCornerShape(20.dp)) { RuntimeInfoContent(context, scope, onOpenAgreement, aboutData) }

                Spacer(Modifier.height(20.dp))
                SectionTitle(title = "合规声明", subtitle = "COMPLIANCE")
                Spacer(Modifier.height(12.dp))
                SuchaCard(padding = 16.dp, shape = RoundedCornerShape(20.dp)) { ComplianceContent() }

                Spacer(Modifier.height(28.dp))
            }
        }
    }

    // ── 版本更新弹窗 ──
    if (showDialog.value && appUpdate.value != null) {
        // Non-null by the condition above. It is read once into u so the button lambdas use this
        // update.
        val u = appUpdate.value!!
        SuchaDialog(
            onDismiss = { showDialog.value = false },
            title = { dialogTitle() },
            confirmButton = {
                TextButton(onClick = {
                    showDialog.value = false
                    if (u.downloadUrl.isNotBlank()) {
                        runCatching {
                            // startActivity throws when no app can handle the URI, for example
                            // ActivityNotFoundException. The onFailure below turns that into a
                            // toast.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u.downloadUrl)))
                        }.onFailure { toast(context, "无法打开下载链接") }
                    } else {
                        toast(context, "下载地址暂不可用")
                    }
                }) { updateNowLabel() }
            },
            dismissButton = {
                TextButton(onClick = { showDialog.value = false }) { laterLabel() }
            },
            text = {
                Column {
                    UpdateRow("当前版本", "v2.2.5", SuchaSubText)
                    Spacer(Modifier.height(8.dp))
                    UpdateRow(
                        "最新版本",
                        u.version.takeIf { it.isNotBlank() }?.let {
                            // Adds a "v" only when neither case of it is already there: "2.3"
                            // becomes "v2.3" and "V2.3" is left as it is.
                            if (it.startsWith("v") || it.startsWith("V")) it else "v$it"
                        } ?: "线上新版本",
                        SuchaCyan,
                    )
                    if (u.fullUpdate) {
                        Spacer(Modifier.height(8.dp))
                        Text("全量更新 · 需下载安装包覆盖安装", color = SuchaGold, fontSize = 11.5.sp)
                    }
                    if (u.content.isNotBlank()) {
                        Spacer(Modifier.height(12.dp))
                        Text("更新内容", color = SuchaSubText, fontSize = 12.sp)
                        Spacer(Modifier.height(5.dp))
                        // Release notes are cut to 400 characters so a long reply cannot stretch
                        // the dialog.
                        Text(u.content.take(400), color = SuchaText, fontSize = 12.sp, lineHeight = 18.sp)
                    }
                    // Pairs with the confirm button's blank-URL branch, telling the user where to
                    // update instead.
                    if (u.downloadUrl.isBlank()) {
                        Spacer(Modifier.height(10.dp))
                        Text("下载地址暂不可用，请前往应用市场更新", color = SuchaGold, fontSize = 12.5.sp)
                    }
                }
            },
            shape = RoundedCornerShape(20.dp),
            containerColor = Color(0xFFFFFFFF),
        )
    }
}

/**
 * A label and value row. It is clickable, shows a trailing arrow and uses medium weight only when
 * onClick is given; otherwise it is plain text. mono switches the value to a monospace font with
 * wider letter spacing.
 */
@Composable
internal fun InfoRow(label: String, value: String, color: Color, mono: Boolean = false, onClick: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = SuchaText, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(
            value, color = color, fontSize = 12.sp, fontWeight = if (onClick != null) FontWeight.Medium else FontWeight.Normal,
            fontFamily = if (mono) FontFamily.Monospace else FontFamily.Default,
            letterSpacing = if (mono) 0.8.sp else 0.2.sp,
        )
        if (onClick != null) {
            Spacer(Modifier.width(4.dp))
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(18.dp), tint = color.copy(alpha = 0.72f))
        }
    }
}

@Composable
private fun BrandMark(size: Dp = 78.dp) {
    // The corner radius is a quarter of the size: 78.dp gives 19.5.dp. Shadow and clip use the
    // same shape so the outline matches the clipped logo.
    Box(
        modifier = Modifier
            .size(size)
            .shadow(10.dp, RoundedCornerShape(size / 4), ambientColor = Color.Transparent, spotColor = Color(0x2E0A84FF))
            .clip(RoundedCornerShape(size / 4)),
        contentAlignment = Alignment.Center,
    ) {
        AssetImage(
            path = "static/logo/logo.png",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}

@Composable
private fun MonoTag(text: String, color: Color) {
    // A pill tag: a 12% tint fill and a 30% border in the given colour, clipped with a 50% corner
    // radius.
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.12f))
            .border(0.8.dp, color.copy(alpha = 0.3f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        Text(
            text,
            color = color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 0.5.sp,
        )
    }
}

@Composable
internal fun HudDivider() {
    // A hairline inset 16.dp from the start whose gradient fades to transparent toward the end.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp)
            .height(0.5.dp)
            .background(
                Brush.horizontalGradient(
                    listOf(SuchaCyan.copy(alpha = 0.1f), Color(0x100B1F33), Color.Transparent),
                ),
            ),
    )
}

/**
 * Compares numerically, segment by segment, and returns the sign of the first difference. Segments
 * that are not integers are dropped, and a missing segment counts as 0, so "2.2" equals "2.2.0".
 * Only a lowercase leading "v" is removed.
 */
private fun compareVersion(a: String, b: String): Int {
    fun parts(v: String) = v.trim().removePrefix("v").split('.').mapNotNull { it.toIntOrNull() }
    val pa = parts(a)
    val pb = parts(b)
    val n = maxOf(pa.size, pb.size)
    for (i in 0 until n) {
        val x = pa.getOrElse(i) { 0 }
        val y = pb.getOrElse(i) { 0 }
        if (x != y) return x.compareTo(y)
    }
    return 0
}

private fun parseAppUpdate(data: JsonElement?): AppUpdate? {
    // Anything but a JSON object, including null, means no update.
    val obj = data as? JsonObject ?: return null
    val hasUpdate = obj.plainText("update")
    // Tries the version keys in order: version, versionName, newVersion, appVersion. The first
    // non-blank value wins.
    val version = obj.plainText("version")
        .ifBlank { obj.plainText("versionName") }
        .ifBlank { obj.plainText("newVersion") }
        .ifBlank { obj.plainText("appVersion") }
    // An update is signalled by update "1" or "true" (any case). A blank update with a version
    // also counts, so {"version":"2.3"} is a hit and {"update":"0","version":"2.3"} is not.
    val hit = hasUpdate == "1" || hasUpdate.equals("true", true) || (hasUpdate.isBlank() && version.isNotBlank())
    if (!hit) return null
    // The URL comes from packageUrl, then downloadUrl, then url. It is trimmed, so a
    // whitespace-only value counts as missing.
    val dl = obj.plainText("packageUrl")
        .ifBlank { obj.plainText("downloadUrl") }
        .ifBlank { obj.plainText("url") }
        .trim()
    val content = obj.plainText("updateContent")
        .ifBlank { obj.plainText("content") }
        .ifBlank { obj.plainText("msg") }
        .trim()
    // fullUpdate is true only for the exact text "1"; "true" or any other value gives false.
    return AppUpdate(
        version = version,
        content = content,
        downloadUrl = dl,
        fullUpdate = obj.plainText("isFullUpdate") == "1",
    )
}

@Composable
private fun UpdateRow(label: String, value: String, color: Color) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = SuchaSubText, fontSize = 12.sp, modifier = Modifier.weight(1f))
        Text(
            value, color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
        )
    }
}

/** What the update check found: the parsed reply of checkUpdateNew. */
private data class AppUpdate(
    val version: String,
    val content: String,
    val downloadUrl: String,
    val fullUpdate: Boolean,
)

/** The key's value as text: a string or number as written, "" when absent, null or not a primitive. */
private fun JsonObject.plainText(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

@Composable
private fun dialogTitle() {
    Text("发现新版本", color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
private fun updateNowLabel() {
    Text("立即更新", color = SuchaCyan, fontWeight = FontWeight.SemiBold)
}

@Composable
private fun laterLabel() {
    Text("稍后再说", color = SuchaSubText)
}

/** Hero card: logo, app name, version and the service hotline from aboutUs(1). */
@Composable
private fun AboutUsCardContent(
    aboutData: MutableState<User2AboutUs?>,
    aboutLoading: MutableState<Boolean>,
    aboutErr: MutableState<String?>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        BrandMark()
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            Text("速查定位", color = SuchaText, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            // Uses the server version, or "2.2.5" if that is null or blank, then normalises to one
            // leading "v": "v2.3" and "2.3" both show as "v2.3".
            MonoTag("v" + aboutData.value?.version.orEmpty().ifBlank { "2.2.5" }.removePrefix("v"), SuchaCyan)
            Spacer(Modifier.height(8.dp))
            Text(
                when {
                    aboutLoading.value -> "信息同步中…"
                    // Loading text comes first. After that, a non-null error shows its message, or
                    // a generic failure text when the message is blank.
                    aboutErr.value != null -> aboutErr.value.orEmpty().ifBlank { "信息加载失败" }
                    else -> "查询 · 定位 · 守护亲友安全"
                },
                color = SuchaSubText, fontSize = 12.sp,
            )
        }
    }
}

/** Compliance statement under the runtime rows. */
@Composable
private fun ComplianceContent() {
    Text(
        "本应用仅在对方明确授权后提供定位服务，授权可随时解除；查询结果仅供参考。严禁将本应用用于跟踪、骚扰等任何违法用途。",
        color = SuchaSubText, fontSize = 12.sp, lineHeight = 18.sp,
    )
}
