/*
 * Builds a Compose settings screen that shows whether location, background location and
 * battery-optimization exemption are granted, and links to the system settings pages for each. The
 * permission state is read again each time the host lifecycle reaches ON_RESUME, so changes made
 * in system settings show up when the user comes back. Three animated DiagnosticBar rows display
 * that state, while PermissionCard and InfoRow rows launch system intents or clear the app cache,
 * each wrapped so that any failure only shows a toast. SettingsTopBar, DiagnosticBar,
 * PermissionCard, InfoRow and HudDivider are private building blocks that hold no state of their
 * own.
 */
package com.caldavia.sucha.ui.settings

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.SectionTitle
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaPurple
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlin.io.deleteRecursively
import kotlin.io.walkBottomUp

@Composable
fun SettingsScreen(onBack: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val ctx = LocalContext.current

    // 每次回到前台时重新读取权限状态
    var permTick by remember { mutableStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer and the old one is
    // removed on dispose. Adding an observer to a lifecycle that is already resumed replays the
    // events up to its current state, so ON_RESUME fires once right away and bumps permTick after
    // the first composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) permTick++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // 读取权限状态：定位、电池白名单、后台定位（1f 为已授权）
    val permState = remember(permTick) {
        // Recomputed only when permTick changes. Each check becomes 0f or 1f because DiagnosticBar
        // takes a fill fraction. Fine location is the only location permission checked, so
        // coarse-only access reads as 0f.
        val loc = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_FINE_LOCATION") ==
            PackageManager.PERMISSION_GRANTED
        // ACCESS_BACKGROUND_LOCATION exists only from API 29. Below that level the check is
        // skipped and the value is taken as granted, so the background bar shows 100% on older
        // devices.
        val background = Build.VERSION.SDK_INT < 29 ||
            ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_BACKGROUND_LOCATION") ==
            PackageManager.PERMISSION_GRANTED
        // runCatching turns a failing service lookup, cast or query into false, so the battery bar
        // shows 0% instead of crashing the screen.
        val battery = runCatching {
            (ctx.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(ctx.packageName)
        }.getOrDefault(false)
        // Order is location, battery, background, which matches the first, second and third
        // DiagnosticBar calls below. Reordering the Triple without updating those calls would put
        // values on the wrong labels.
        Triple(if (loc) 1f else 0f, if (battery) 1f else 0f, if (background) 1f else 0f)
    }

    // Starts false and is set true by the LaunchedEffect after the first composition. Each bar
    // therefore animates up from empty on entry. Later permission changes animate from the old
    // value to the new one, because visible stays true.
    var diagAnimated by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { diagAnimated = true }

    Box(Modifier.fillMaxSize()) {
        TechBackground()

        Column(Modifier.fillMaxSize()) {
            SettingsTopBar("权限设置", "SET.HUD", onBack = onBack) {
                StatusPill("ONLINE", color = SuchaGreen)
            }
            // weight(1f) gives the scrolling column the height left below the top bar, so only the
            // content scrolls and the bar stays fixed.
            Column(Modifier.weight(1f).fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp)) {
                Spacer(Modifier.height(6.dp))
                SectionTitle("权限状态", subtitle = "SET.STATE")
                Spacer(Modifier.height(12.dp))
                SuchaCard(radius = 16.dp, highlight = true) {
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("实时检测", color = SuchaSubText, fontSize = 12.sp, modifier = Modifier.weight(1f))
                            StatusPill("SERVICE ON", color = SuchaGreen, pulse = true)
                        }
                        Spacer(Modifier.height(16.dp))
                        DiagnosticBar("定位权限", permState.first, SuchaCyan, diagAnimated)
                        Spacer(Modifier.height(13.dp))
                        DiagnosticBar("电池白名单", permState.second, SuchaGreen, diagAnimated)
                        Spacer(Modifier.height(13.dp))
                        DiagnosticBar("后台运行", permState.third, SuchaPurple, diagAnimated)
                        Spacer(Modifier.height(16.dp))
                        Text("权限状态直接影响轨迹定位、打卡与围栏提醒的准确性。",
                            color = SuchaGrayText, fontSize = 12.sp, lineHeight = 18.sp)
                    }
                }

                Spacer(Modifier.height(24.dp))
                SectionTitle("权限清单", subtitle = "SET.PERM")
                Spacer(Modifier.height(12.dp))

                PermissionCard(
                    title = "定位权限",
                    description = "定位权限需设置为「始终允许」，才能正常查看轨迹。",
                    artPath = "static/tech/round/map/xiangjidaka.png",
                    accent = SuchaCyan,
                    onClick = {
                        try {
                            // Opens this app's details page through a "package:" URI built from
                            // the context's own package name. On that page the user can set
                            // location to always allow.
                            ctx.startActivity(Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", ctx.packageName, null)
                            ))
                        } catch (_: Throwable) {
                            ctx.toast("无法打开系统设置")
                        }
                    }
                )
                PermissionCard(
                    title = "电池优化白名单",
                    description = "避免系统为省电关闭后台应用，请将本应用加入保护名单。",
                    artPath = "static/tech/round/home/dianchibaogao.png",
                    accent = SuchaGreen,
                    onClick = {
                        try {
                            // Opens the system-wide battery optimization list, not a page for this
                            // app alone, so the user still has to find the app in the list.
                            ctx.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                        } catch (_: Throwable) {
                            ctx.toast("无法打开系统设置")
                        }
                    }
                )
                PermissionCard(
                    title = "后台运行权限",
                    description = "允许后台运行，保证位置上报与授权通知及时送达。",
                    artPath = "static/tech/round/home/zaiwangzhuangtai.png",
                    accent = SuchaPurple,
                    onClick = {
                        try {
                            // Opens the root settings screen because no more specific target is
                            // used for background running.
                            ctx.startActivity(Intent(Settings.ACTION_SETTINGS))
                        } catch (_: Throwable) {
                            ctx.toast("无法打开系统设置")
                        }
                    }
                )

                Spacer(Modifier.height(24.dp))
                SectionTitle("系统信息")
                Spacer(Modifier.height(12.dp))

                SuchaCard(radius = 0.dp) {
                    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        InfoRow("当前版本", "v2.2.5", SuchaSubText, mono = true)
                        HudDivider()
                        InfoRow("应用名称", "速查定位", SuchaSubText)
                        HudDivider()
                        InfoRow("缓存", "清除缓存", SuchaCyan, onClick = {
                            try {
                                // Only the top-level entries of cacheDir are deleted, one at a
                                // time, so the cache directory itself remains. An I/O error or
                                // security exception anywhere in the loop falls through to the
                                // failure toast.
                                val cacheDir = ctx.cacheDir
                                // Holds the byte total measured before deletion. Files that are
                                // already gone or cannot be read add 0, since File.length returns
                                // 0 for them.
                                var cleared = 0L
                                // listFiles returns null if the directory cannot be listed. In
                                // that case nothing runs, cleared stays 0 and the plain "cleared"
                                // message is shown.
                                cacheDir.listFiles()?.forEach { f ->
                                    val sz = f.walkBottomUp().filter { it.isFile }.map { it.length() }.sum()
                                    cleared += sz
                                    f.deleteRecursively()
                                }
                                // Bytes are shown as MiB to one decimal. For example, 3,145,728
                                // bytes gives 3145728 / 1024 / 1024 = 3.0, shown as "已清理 3.0MB
                                // 缓存". A total of 0 shows the message without a size.
                                val msg = if (cleared > 0) "已清理 ${"%.1f".format(cleared / 1024f / 1024f)}MB 缓存" else "缓存已清理"
                                ctx.toast(msg)
                            } catch (_: Throwable) {
                                ctx.toast("清理失败，请稍后重试")
                            }
                        })
                    }
                }
                Spacer(Modifier.height(30.dp))
            }
        }
    }
}

/**
 * Renders a back button, a single-line title above a monospace subtitle, an optional trailing
 * slot, and a faded hairline under the whole bar. statusBarsPadding keeps the row clear of the
 * status bar inset.
 */
@Composable
private fun SettingsTopBar(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    trailing: (@Composable () -> Unit)? = null
) {
    Column(Modifier.fillMaxWidth().statusBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 18.dp, end = 18.dp, top = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The modifier order matters. The shadow is drawn outside the clip, the clip then
            // bounds the background, border and highlight, and clickable comes last, so the ripple
            // stays inside the circle.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .shadow(8.dp, CircleShape, ambientColor = Color(0x1407182B), spotColor = SuchaCyan.copy(0.16f))
                    .clip(CircleShape)
                    .background(Brush.verticalGradient(listOf(Color.White, Color(0xFFF2F9FE))))
                    .border(1.dp, Brush.linearGradient(listOf(SuchaCyan.copy(0.45f), SuchaCyan.copy(0.12f))), CircleShape)
                    .drawBehind {
                        // Draws a 1dp highlight along the top edge at y = 0.5px, from 24% to 76%
                        // of the width. On a 40dp button that spans roughly 9.6dp to 30.4dp,
                        // fading out at both ends.
                        drawLine(
                            brush = Brush.horizontalGradient(listOf(Color.Transparent, Color(0x99FFFFFF), Color.Transparent)),
                            start = Offset(size.width * 0.24f, 0.5f),
                            end = Offset(size.width * 0.76f, 0.5f),
                            strokeWidth = 1.dp.toPx()
                        )
                    }
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                    contentDescription = "返回", modifier = Modifier.size(22.dp), tint = SuchaText)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(title, fontSize = 22.sp, color = SuchaText, fontWeight = FontWeight.Black, letterSpacing = 0.6.sp,
                    maxLines = 1)
                Spacer(Modifier.height(2.dp))
                Text(subtitle,
                    color = SuchaCyan.copy(alpha = 0.72f),
                    fontSize = 9.5.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.6.sp)
            }
            // The 10dp gap is added only when a trailing composable is passed, so a bar without
            // one has no extra space on the right.
            if (trailing != null) {
                Spacer(Modifier.width(10.dp))
                trailing()
            }
        }
        Spacer(Modifier.height(10.dp))
        Box(Modifier.fillMaxWidth().height(0.7.dp)
            .background(Brush.horizontalGradient(listOf(Color.Transparent, SuchaCyan.copy(alpha = 0.24f), Color.Transparent)))
        )
    }
}

/**
 * Shows a label with a percentage and a track that fills to progress (0..1). The fill animates
 * over 900ms, and a thin white marker sits at the leading edge of the fill. When visible is false
 * the target is 0, so the bar stays empty until visible becomes true.
 */
@Composable
private fun DiagnosticBar(label: String, progress: Float, color: Color, visible: Boolean) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = SuchaSubText, fontSize = 12.sp, modifier = Modifier.weight(1f))
            // The percentage shows the target value, not the animated one, so it reads 100% at
            // once while the bar is still filling. toInt truncates, so 0.999f would show 99%.
            Text("${(progress * 100).toInt()}%", color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace, letterSpacing = 0.8.sp)
        }
        Spacer(Modifier.height(8.dp))
        Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp))
            .background(Color(0x100B1F33))) {
            val animProgress by animateFloatAsState(
                targetValue = if (visible) progress else 0f,
                animationSpec = tween(900, easing = FastOutSlowInEasing),
                label = "diagBar"
            )
            // fillMaxWidth with a fraction sizes the fill to the animated share of the track. For
            // example, 0.25 on a 300dp track gives 75dp.
            Box(Modifier.fillMaxWidth(animProgress).height(6.dp)
                .background(Brush.horizontalGradient(listOf(color.copy(alpha = 0.35f), color.copy(alpha = 0.9f)))))
            // 检测线
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // Compose requires weights greater than zero, so both sides are held at 0.001 or
                // more. At animProgress 0.25 the weights are 0.25 and 0.75, which puts the 2dp
                // marker a quarter of the way along. At 0 and 1 the marker sits at the start and
                // end.
                Spacer(Modifier.weight(animProgress.coerceAtLeast(0.001f)))
                Box(Modifier.size(2.dp, 6.dp).background(Color.White.copy(alpha = 0.65f)))
                Spacer(Modifier.weight((1f - animProgress).coerceAtLeast(0.001f)))
            }
        }
    }
}

/**
 * The whole card, padding included, is the click target. The "go to settings" pill is only visual
 * and has no handler of its own, so a tap anywhere on the card calls onClick.
 */
@Composable
private fun PermissionCard(
    title: String, description: String, artPath: String,
    accent: Color, onClick: () -> Unit
) {
    SuchaCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp).clickable { onClick() },
        radius = 16.dp
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AssetImage(artPath, modifier = Modifier.size(46.dp))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(title, fontSize = 15.sp, color = SuchaText, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text(description, fontSize = 12.sp, color = SuchaSubText, lineHeight = 18.sp)
            }
            Spacer(Modifier.width(10.dp))
            // 入口按钮：白底+accent描边
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Brush.verticalGradient(listOf(Color.White, Color(0xFFF4FAFE))))
                    .border(0.9.dp, Brush.linearGradient(listOf(accent.copy(0.45f), accent.copy(0.14f))), RoundedCornerShape(50))
                    .padding(horizontal = 12.dp, vertical = 7.dp)
            ) {
                Text("去设置", color = accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * A label-and-value row for the info card. With onClick set, the row becomes clickable, the value
 * is drawn in a medium weight and a "›" chevron is added. Without it, clickable is disabled, so
 * the row gets no ripple and is not announced as a button.
 */
@Composable
private fun InfoRow(label: String, value: String, color: Color, mono: Boolean = false, onClick: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = SuchaText, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = color, fontSize = 12.sp,
            fontWeight = if (onClick != null) FontWeight.Medium else FontWeight.Normal,
            fontFamily = if (mono) FontFamily.Monospace else androidx.compose.ui.text.font.FontFamily.Default,
            letterSpacing = if (mono) 0.8.sp else 0.2.sp)
        if (onClick != null) {
            Spacer(Modifier.width(4.dp))
            Text("›", color = color, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun HudDivider() {
    // The 16dp start inset lines the divider up with the 16dp horizontal padding of InfoRow text,
    // so the rule starts under the labels rather than at the card edge.
    Box(Modifier.fillMaxWidth().padding(start = 16.dp).height(0.5.dp)
        .background(Brush.horizontalGradient(listOf(SuchaCyan.copy(alpha = 0.1f), Color(0x100B1F33), Color.Transparent))))
}
