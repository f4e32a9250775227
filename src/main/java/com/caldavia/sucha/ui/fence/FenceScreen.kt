/*
 * Shows the user's geofences from FenceViewModel, lets them delete one, and creates a new fence
 * centred on the device's current location. FenceScreen asks the view model to load once, then
 * shows a spinner, an empty state or a keyed list, depending on the loading and list flows.
 * Opening the create dialog starts one location fetch into createFix. Confirming checks the name,
 * the radius and the fix, then hands off to submitCreate, which sends converted coordinates to
 * vm.create and closes the dialog only when the success message comes back. The dialog flag, the
 * name and the radius live in MutableState holders so that this callback can reset them later.
 */
package com.caldavia.sucha.ui.fence

import android.content.Context

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.core.net.FenceItem
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.HudFrame
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun FenceScreen(onBack: () -> Unit) {
    StatusBarAppearance(true)
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the list and
    // loading flows outlive recompositions of this screen.
    val vm: FenceViewModel = viewModel()
    val list by vm.list.collectAsState()
    val loading by vm.loading.collectAsState()

    // The holder objects are kept alongside the delegated vars because submitCreate gets the
    // holders and writes to them from an async callback; the `by` vars read and write the same
    // holder.
    val showCreateState = remember { mutableStateOf(false) }
    var showCreate by showCreateState
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    // Starts at 150 and is never reset by this file, so each new dialog begins with the last
    // radius entered.
    val radiusState = remember { mutableStateOf(150) }
    var radius by radiusState
    // createFix is not cleared when the dialog closes. Each opening overwrites it once the fetch
    // ends, and until then fixing masks the old value in the dialog and disables confirm.
    var createFix by remember { mutableStateOf<LocationFix?>(null) }
    var fixing by remember { mutableStateOf(false) }

    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }
    // 打开新建弹窗时获取一次当前位置
    LaunchedEffect(showCreate) {
        // Closing the dialog restarts this effect, which cancels any fetch still running and
        // clears fixing.
        if (!showCreate) { fixing = false; return@LaunchedEffect }
        fixing = true
        // runCatching turns any exception from the fetch into null, which the dialog shows as the
        // location-failure text.
        createFix = runCatching { Locator.currentFix(ctx) }.getOrNull()
        fixing = false
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            // The trailing dot is the sync indicator: gray while loading, cyan once the list has
            // arrived.
            HudPageHeader("电子围栏", "FENCE.HUD", onBack) {
                // 同步状态指示
                Box(
                    Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(if (loading) SuchaGrayText else SuchaCyan),
                )
            }

            // 围栏计数
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    if (loading) "正在同步围栏…" else "共 ${list.size} 个围栏",
                    color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp,
                )
                Spacer(Modifier.weight(1f))
                // The reminder badge appears only after loading and only when at least one fence
                // exists.
                if (!loading && list.isNotEmpty()) {
                    Box(
                        Modifier
                            .clip(cutCornerShape(6.dp, 2.dp))
                            .background(SuchaCyan.copy(alpha = 0.10f))
                            .border(0.6.dp, SuchaCyan.copy(alpha = 0.26f), cutCornerShape(6.dp, 2.dp))
                            .padding(horizontal = 9.dp, vertical = 4.dp),
                    ) {
                        Text(
                            "进出即提醒",
                            color = SuchaCyan, fontSize = 10.5.sp,
                            fontFamily = FontFamily.Monospace, letterSpacing = 0.5.sp,
                        )
                    }
                }
            }
            Spacer(Modifier.height(10.dp))

            // loading is tested first, so during a reload the existing cards are replaced by the
            // spinner rather than shown stale.
            when {
                loading -> Box(Modifier.weight(1f).fillMaxWidth()) { LoadingView("围栏加载中…") }
                list.isEmpty() -> Box(Modifier.weight(1f).fillMaxWidth()) {
                    FenceEmptyState(
                        "还没有设置围栏",
                        "设置后家人进出围栏范围会收到提醒",
                        "static/tech/round/home/weilan.png",
                    )
                }
                else -> LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(start = 18.dp, end = 18.dp, bottom = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keys must be unique for LazyColumn, so fenceId values have to differ; the
                    // keys also let each item's state follow its fence when another is deleted.
                    itemsIndexed(list, key = { _, f -> f.fenceId }) { _, f ->
                        FenceCard(f) {
                            // Deletion runs straight from the card with no confirmation step, and
                            // the view model's result message is shown as a toast.
                            vm.delete(f.fenceId) { msg -> toast(ctx, msg) }
                        }
                    }
                }
            }

            // 底部「新建围栏」按钮 + 提示
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(listOf(Color(0x00FFFFFF), Color(0xF2FFFFFF), Color.White)),
                    )
                    .navigationBarsPadding()
                    .padding(horizontal = 18.dp, vertical = 10.dp),
            ) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(0.6.dp)
                        .background(
                            Brush.horizontalGradient(
                                listOf(Color.Transparent, SuchaCyan.copy(alpha = 0.30f), Color.Transparent),
                            ),
                        ),
                )
                Spacer(Modifier.height(10.dp))
                GradientButton("新建围栏", Modifier.fillMaxWidth()) {
                    // Without a login the dialog never opens, so no location fetch is started.
                    if (!Session.isLoggedIn) toast(ctx, "请先登录") else showCreate = true
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    "以当前位置为圆心创建，家人进出即提醒",
                    Modifier.fillMaxWidth(),
                    color = SuchaGrayText,
                    fontSize = 12.5.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 17.5.sp,
                )
            }
        }
    }

    // The dialog is composed only while showCreate is true, so closing it discards its remembered
    // radius text.
    if (showCreate) {
        FenceCreateDialog(
            name = name,
            radius = radius,
            fix = createFix,
            fixing = fixing,
            onNameChange = { name = it },
            onRadiusChange = { radius = it },
            onDismiss = { showCreate = false },
            onConfirm = {
                if (name.isBlank()) {
                    // Validation order is name, then radius, then location; the first failure
                    // shows a toast and stops.
                    toast(ctx, "请填写围栏名称")
                } else if (radius <= 0) {
                    toast(ctx, "请填写有效的围栏半径")
                } else {
                    // The fix check and submission run in the screen's coroutine scope, so they
                    // are dropped if the screen leaves composition first.
                    scope.launch {
                        // Copying the delegated createFix into a local val lets the null check
                        // smart-cast it and pins the value used for this submission.
                        val f = createFix
                        if (f == null) {
                            toast(ctx, "未获取到位置，请检查定位权限")
                            return@launch
                        }
                        // The state holders are passed rather than their values so submitCreate
                        // can close the dialog and clear the name after the view model answers.
                        submitCreate(vm, nameState, radiusState, ctx, showCreateState, f)
                    }
                }
            },
        )
    }
}

// 系统坐标转换后创建围栏，成功后关闭弹窗并清空名称
internal fun submitCreate(
    vm: FenceViewModel,
    name: MutableState<String>,
    radius: MutableState<Int>,
    ctx: Context,
    showCreate: MutableState<Boolean>,
    fix: LocationFix,
) {
    // The fix's latitude and longitude go through CoordTransform.wgs84ToGcj02, and the resulting
    // pair is what gets sent. The dialog displays the untransformed values.
    val (gLat, gLng) = CoordTransform.wgs84ToGcj02(fix.latitude, fix.longitude)
    // The name is trimmed before sending, so "  Home " is stored as "Home". The radius is read
    // from its holder at call time.
    vm.create(name.value.trim(), gLat, gLng, radius.value) { msg ->
        toast(ctx, msg)
        // Success is recognised only by an exact match with this message; any other message leaves
        // the dialog open with the inputs kept for a retry.
        if (msg == "围栏创建成功") {
            showCreate.value = false
            // Only the name is cleared; the radius holder keeps its value for the next creation.
            name.value = ""
        }
    }
}

/** 新建围栏：取当前位置（已有则复用）后提交。 */
fun launchCreateFence(
    context: Context,
    scope: CoroutineScope,
    createFix: MutableState<LocationFix?>,
    name: MutableState<String>,
    vm: FenceViewModel,
    radius: MutableState<Int>,
    showCreate: MutableState<Boolean>,
) {
    // Returns at once; fenceScreenCreate runs later in the given scope and works on the passed
    // state holders.
    scope.launch { fenceScreenCreate(context, createFix, vm, name, radius, showCreate) }
}

// 围栏卡片：雷达图标 + 名称 / 半径 / 创建时间 + 删除按钮
@Composable
internal fun FenceCard(fence: FenceItem, onDelete: () -> Unit) {
    // Zero card padding makes the Row's 14dp padding the only inset around the card content.
    SuchaHomeCard(padding = 0.dp, compact = true) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(cutCornerShape(13.dp, 4.dp))
                    .background(SuchaCyan.copy(alpha = 0.08f))
                    .border(1.dp, SuchaCyan.copy(alpha = 0.22f), cutCornerShape(13.dp, 4.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Each card hosts its own radar, so every card runs its own infinite animation.
                MiniRadar()
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // A blank name falls back to a placeholder label instead of rendering an empty
                // line.
                Text(
                    fence.fenceName.ifBlank { "未命名围栏" },
                    color = SuchaText, fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier
                            .clip(cutCornerShape(6.dp, 2.dp))
                            .background(SuchaCyan.copy(alpha = 0.12f))
                            .border(0.6.dp, SuchaCyan.copy(alpha = 0.30f), cutCornerShape(6.dp, 2.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                    ) {
                        Text(
                            "半径 ${fence.radius.toInt()}m",
                            color = SuchaCyan, fontSize = 10.5.sp,
                            fontFamily = FontFamily.Monospace, letterSpacing = 0.5.sp,
                        )
                    }
                    Spacer(Modifier.width(9.dp))
                    Text(
                        fence.createTime.ifBlank { "--" },
                        color = SuchaGrayText, fontSize = 10.5.sp,
                        fontFamily = FontFamily.Monospace, letterSpacing = 0.4.sp,
                        maxLines = 1,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // clickable comes after clip, so the ripple follows the cut corners, and before
            // padding, so the whole padded area is tappable.
            Box(
                Modifier
                    .clip(cutCornerShape(7.dp, 2.dp))
                    .background(Color(0x1FDC2626))
                    .border(1.dp, Color(0x33DC2626), cutCornerShape(7.dp, 2.dp))
                    .clickable { onDelete() }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                Text("删除", color = SuchaRed, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

// 迷你雷达：双环 + 刻度 + 旋转扫描扇形
@Composable
private fun MiniRadar(modifier: Modifier = Modifier) {
    // One full turn every 4200 ms with linear easing gives a steady rate of about 85.7°/s. Restart
    // jumps from 360° back to 0°, which is the same angle on screen, so the loop shows no seam.
    val inf = rememberInfiniteTransition(label = "fenceRadar")
    val rot by inf.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(4200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "fenceRadarAngle",
    )
    Canvas(modifier.size(34.dp)) {
        val c = Offset(size.width / 2f, size.height / 2f)
        // r is half the smaller side. On the 34dp canvas r = 17dp, the outer ring sits at about
        // 15.6dp and the inner ring at about 9.9dp.
        val r = size.minDimension / 2f
        val ring = r * 0.92f
        drawCircle(SuchaCyan.copy(alpha = 0.30f), ring, c, style = Stroke(0.8.dp.toPx()))
        drawCircle(SuchaCyan.copy(alpha = 0.20f), r * 0.58f, c, style = Stroke(0.6.dp.toPx()))
        // Twelve ticks are placed 30° apart, in radians measured from the +x axis; with y pointing
        // down they advance clockwise on screen.
        repeat(12) { i ->
            val a = (i / 12f) * (2f * Math.PI.toFloat())
            // i % 3 == 0 picks i = 0, 3, 6 and 9, so the major ticks fall at 0°, 90°, 180° and
            // 270°.
            val major = i % 3 == 0
            // Ticks run inward from the outer ring. With r = 17dp, a major tick is 0.16r, about
            // 2.7dp, and a minor one is 0.07r, about 1.2dp.
            val len = if (major) r * 0.76f else r * 0.85f
            drawLine(
                SuchaCyan.copy(alpha = if (major) 0.55f else 0.22f),
                Offset(c.x + cos(a) * ring, c.y + sin(a) * ring),
                Offset(c.x + cos(a) * len, c.y + sin(a) * len),
                strokeWidth = (if (major) 1.1.dp.toPx() else 0.7.dp.toPx()),
                cap = StrokeCap.Round,
            )
        }
        // rotate turns the drawing transform around the centre, so the wedge and its sweep
        // gradient turn together and the shading stays fixed relative to the wedge.
        rotate(rot, pivot = c) {
            // A 56° wedge filled to the centre (useCenter). Its bounding square uses the full r,
            // so it reaches the canvas edge, slightly past the outer ring.
            drawArc(
                brush = Brush.sweepGradient(
                    listOf(Color.Transparent, SuchaCyan.copy(alpha = 0.06f), SuchaCyan.copy(alpha = 0.35f)),
                    center = c,
                ),
                startAngle = 0f, sweepAngle = 56f, useCenter = true,
                topLeft = Offset(c.x - r, c.y - r),
                size = androidx.compose.ui.geometry.Size(r * 2f, r * 2f),
            )
        }
        // The centre dot is drawn last so it sits on top of the rotating wedge.
        drawCircle(SuchaCyan, 1.8.dp.toPx(), c)
    }
}

// 新建围栏弹窗：当前位置 + 名称 + 半径
@Composable
private fun FenceCreateDialog(
    name: String,
    radius: Int,
    fix: LocationFix?,
    fixing: Boolean,
    onNameChange: (String) -> Unit,
    onRadiusChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Confirm is disabled only while fixing; a null fix still leaves it enabled, and FenceScreen's
    // onConfirm catches that case with a toast.
    SuchaDialog(
        onDismiss = onDismiss,
        confirmButton = {
            GradientButton(
                if (fixing) "定位中…" else "创建", Modifier.width(120.dp),
                enabled = !fixing,
            ) { onConfirm() }
        },
        dismissButton = {
            Text(
                "取消",
                modifier = Modifier
                    .clip(cutCornerShape(8.dp, 3.dp))
                    .clickable { onDismiss() }
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = SuchaSubText, fontSize = 14.sp, lineHeight = 19.5.sp,
            )
        },
        title = {
            Text("新建围栏", color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        },
        text = {
            HudFrame(
                Modifier.fillMaxWidth(),
                SuchaCyan.copy(alpha = 0.28f),
                12.dp,
                1.dp,
                0.dp,
            ) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AssetImage("static/tech/round/home/weilan.png", Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("当前位置", color = SuchaSubText, fontSize = 12.5.sp)
                    }
                    Spacer(Modifier.height(6.dp))
                    // fixing is checked before fix, so an older fix is hidden while a new fetch
                    // runs. Coordinates are formatted to four decimals with the default locale,
                    // e.g. 31.230416 shows as 31.2304.
                    Text(
                        when {
                            fixing -> "定位中…"
                            fix == null -> "获取位置失败，请检查定位权限"
                            else -> "${"%.4f".format(fix.latitude)} N, ${"%.4f".format(fix.longitude)} E"
                        },
                        color = SuchaText, fontSize = 14.sp, lineHeight = 19.5.sp, maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(12.dp))
                    Text("围栏名称", color = SuchaSubText, fontSize = 13.sp,
                        modifier = Modifier.padding(start = 2.dp, bottom = 8.dp))
                    BasicTextField(
                        value = name, onValueChange = onNameChange,
                        singleLine = true, cursorBrush = SolidColor(SuchaCyan),
                        textStyle = LocalTextStyle.current.copy(color = SuchaText, fontSize = 15.sp),
                        decorationBox = { inner ->
                            Box(Modifier.padding(horizontal = 16.dp, vertical = 13.dp)) {
                                // The placeholder is drawn before inner(), so the cursor and typed
                                // text sit above it; it disappears as soon as one character is
                                // entered.
                                if (name.isEmpty()) Text(
                                    "请输入围栏名称", color = SuchaGrayText, fontSize = 15.sp,
                                )
                                inner()
                            }
                        },
                    )
                    Spacer(Modifier.height(12.dp))
                    Text("围栏半径", color = SuchaSubText, fontSize = 13.sp,
                        modifier = Modifier.padding(start = 2.dp, bottom = 8.dp))
                    // remember has no key, so the text starts from radius once per dialog
                    // composition. After that the typed text leads and the parent radius follows
                    // through onRadiusChange.
                    var radiusText by remember { mutableStateOf(radius.toString()) }
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Edits are accepted only if every character is a digit and the text is
                        // either empty or fits in an Int. For example "12a" and "2147483648" are
                        // rejected, and the field keeps its previous text.
                        BasicTextField(
                            value = radiusText,
                            onValueChange = { v ->
                                if (v.all { it in '0'..'9' } && (v.isEmpty() || v.toIntOrNull() != null)) {
                                    radiusText = v
                                    // Empty text reports radius 0, which onConfirm rejects as
                                    // invalid. "0150" stays as typed but reports 150.
                                    onRadiusChange(v.toIntOrNull() ?: 0)
                                }
                            },
                            singleLine = true, cursorBrush = SolidColor(SuchaCyan),
                            textStyle = LocalTextStyle.current.copy(color = SuchaText, fontSize = 15.sp),
                            modifier = Modifier
                                .weight(1f)
                                .clip(cutCornerShape(10.dp, 3.dp))
                                .border(0.8.dp, SuchaCyan.copy(alpha = 0.22f), cutCornerShape(10.dp, 3.dp))
                                .padding(14.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("米", color = SuchaSubText, fontSize = 13.sp)
                    }
                }
            }
        },
        shape = cutCornerShape(18.dp, 8.dp),
        containerColor = Color(0xF2FFFFFF),
    )
}

// 空态：图标 + 标题 + 可选副标题
@Composable
private fun FenceEmptyState(title: String, subtitle: String, icon: String) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 36.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        AssetImage(icon, Modifier.size(64.dp))
        Spacer(Modifier.height(18.dp))
        Text(
            title, color = SuchaSubText, fontSize = 15.sp,
            fontWeight = FontWeight.Medium, textAlign = TextAlign.Center, lineHeight = 21.sp,
        )
        // The subtitle and its spacer are skipped when the subtitle is blank, so the title stays
        // centred alone.
        if (subtitle.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(subtitle, color = SuchaGrayText, fontSize = 12.sp, textAlign = TextAlign.Center)
        }
    }
}

// HUD 页头：圆形返回键 + 标题 + 等宽副标题 + 可选右侧内容 + 底部渐变线
@Composable
private fun HudPageHeader(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    right: (@Composable () -> Unit)? = null,
) {
    // statusBarsPadding keeps the header clear of the status bar, since the screen draws under it.
    Column(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding(),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 18.dp, end = 18.dp, top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 圆形返回按钮
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .shadow(
                        8.dp,
                        CircleShape,
                        ambientColor = Color(0x1407182B),
                        spotColor = SuchaCyan.copy(alpha = 0.16f),
                    )
                    .clip(CircleShape)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.White, Color(0xFFF2F9FE)),
                        ),
                    )
                    .border(
                        1.dp,
                        Brush.linearGradient(
                            listOf(SuchaCyan.copy(alpha = 0.45f), SuchaCyan.copy(alpha = 0.12f)),
                        ),
                        CircleShape,
                    )
                    .drawBehind {
                        // A faint highlight at y = 0.5px spans 24%–76% of the button width. It
                        // comes after background and border in the chain, so it lies over the fill
                        // and under the arrow icon.
                        drawLine(
                            Brush.horizontalGradient(
                                listOf(Color.Transparent, Color(0x99FFFFFF), Color.Transparent),
                            ),
                            start = Offset(size.width * 0.24f, 0.5f),
                            end = Offset(size.width * 0.76f, 0.5f),
                            strokeWidth = 1.dp.toPx(),
                        )
                    }
                    .clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) {
                // The auto-mirrored arrow flips horizontally in right-to-left layouts.
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                    contentDescription = "返回",
                    tint = SuchaText,
                    modifier = Modifier.size(22.dp),
                )
            }

            Spacer(Modifier.width(12.dp))

            // weight(1f) gives the titles the remaining width, so a long title ellipsizes instead
            // of pushing the right slot off screen.
            Column(Modifier.weight(1f)) {
                Text(
                    text = title,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 0.6.sp,
                    color = SuchaText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = subtitle,
                    color = Color(0xFF3A8DE0),
                    fontSize = 9.5.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.6.sp,
                )
            }

            // The gap before the right slot is added only when a slot is supplied, so the titles
            // otherwise extend to the end padding.
            if (right != null) {
                Spacer(Modifier.width(10.dp))
                right()
            }
        }

        Spacer(Modifier.height(10.dp))

        // 底部 cyan 渐变分隔线
        Box(
            Modifier
                .fillMaxWidth()
                .height(0.7.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, SuchaCyan.copy(alpha = 0.24f), Color.Transparent),
                    ),
                ),
        )
    }
}

// 圆角卡片：阴影 + 白色渐变底 + 渐变描边 + 顶部高光线，可选等宽小标题
@Composable
private fun SuchaHomeCard(
    modifier: Modifier = Modifier,
    padding: Dp = 16.dp,
    label: String? = null,
    compact: Boolean = false,
    active: Boolean = false,
    highlighted: Boolean = false,
    accent: Color = SuchaCyan,
    content: @Composable () -> Unit,
) {
    // One shape is shared by shadow, clip and border, so all three outlines line up.
    val shape = RoundedCornerShape(20.dp)
    // A card counts as plain when it is neither active nor highlighted; a plain card gets a 12dp
    // shadow with a 0.08 spot alpha, otherwise 16dp and 0.12.
    val plain = !active && !highlighted
    // The shadow comes before clip so it is not clipped away. Padding comes last, so content is
    // inset inside the border and the highlight line.
    Column(
        modifier
            .fillMaxWidth()
            .shadow(
                elevation = if (plain) 12.dp else 16.dp,
                shape = shape,
                ambientColor = Color(0x1407182B),
                spotColor = accent.copy(alpha = if (plain) 0.08f else 0.12f),
            )
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    listOf(Color.White, Color(0xFFF6FBFF)),
                ),
            )
            .border(
                1.dp,
                Brush.linearGradient(
                    listOf(Color(0x330A84FF), Color(0x1A0A84FF), Color(0x2600BFDF)),
                ),
                shape,
            )
            .drawBehind {
                // 顶部高光线
                drawLine(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, Color(0xB3FFFFFF), Color(0x66FFFFFF), Color.Transparent),
                    ),
                    start = Offset(size.width * 0.12f, 0.5f),
                    end = Offset(size.width * 0.88f, 0.5f),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            .padding(padding),
    ) {
        // The small monospace label and its spacer appear only for a non-blank label; FenceCard
        // passes none.
        if (!label.isNullOrBlank()) {
            MonoText(label, Color(0xFF3A8DE0), 9f, FontWeight.Bold, letterSpacing = 2f)
            Spacer(Modifier.height(8.dp))
        }
        content()
    }
}
