/*
 * Runs a full-screen camera that shows a live location watermark and burns the same text into each
 * saved photo. On entry, a launched effect asks for camera and location permissions, waits for the
 * answer, then takes one location fix and resolves its address. Those values, plus a clock that
 * ticks each second, fill a WatermarkData rebuilt on every recomposition. When ready, the CameraX
 * provider binds a preview and an ImageCapture to the screen's lifecycle and keeps the capture use
 * case in state. A shutter tap hands that use case, the current WatermarkData and a reader for the
 * watermark switch to capturePhoto, which decodes and rotates the frame, stamps it through
 * drawWatermark when the switch is on, and saves it with PhotoSaver.
 */
package com.caldavia.sucha.ui.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.view.ViewGroup
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.compose.foundation.shape.RoundedCornerShape
import com.caldavia.sucha.core.loc.AddressResolver
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.core.media.PhotoSaver
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.MockLocationWarning
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * 水印相机：CameraX [Preview][androidx.camera.core.Preview] + [ImageCapture][androidx.camera.core.ImageCapture]，
 * 上层以 Compose 实时叠加水印 HUD（品牌 / 时间 / 地址 / 坐标 / 定位精度 / MOCK），
 * 拍照后把水印绘到像素上，经 [PhotoSaver] 保存到系统相册 Pictures/智查。
 *
 * 坐标经 [CoordTransform] 转 GCJ-02 显示；地址走 [AddressResolver] 反向解析。
 */
@Composable
fun CameraWatermarkScreen(
    onBack: () -> Unit,
) {
    StatusBarAppearance(false) // 相机预览在底层为黑色，状态栏需亮字
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Seeded from the grant state at first composition; after that it changes only in the launcher
    // callback. It tracks CAMERA alone, so a denied location grant still shows the camera.
    var hasPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // 实时定位 + 地址（拍照瞬间用最新一份填水印）
    var latestFix by remember { mutableStateOf<LocationFix?>(null) }
    // Starts true and turns false once, after the launched effect's fix attempt ends, with or
    // without a fix. The address fallback and the status bar use it to tell "still locating" from
    // "no fix".
    var locating by remember { mutableStateOf(true) }
    // Stays blank until AddressResolver returns. While it is blank, the watermark shows a status
    // text in its place, picked below.
    var address by remember { mutableStateOf("") }
    // Set true by capturePhoto before takePicture and back to false on every result path. It
    // blocks a second shot and swaps the shutter to a spinner.
    var capturing by remember { mutableStateOf(false) }
    // Null until the provider listener builds the use case, so a shutter tap before then returns
    // without doing anything.
    var imageCapture by remember { mutableStateOf<ImageCapture?>(null) }
    // 是否在预览/拍照上叠加水印（点右上按钮开关）；拍照 bitmap 绘水印与此同步。
    var watermarkOn by remember { mutableStateOf(true) }
    // Lets the launched effect suspend until the permission dialog has returned a result.
    var permissionAnswered by remember { mutableStateOf(false) }

    // Only the CAMERA entry of the result map decides hasPermission; location grants are not read
    // from it. Both the initial request and the panel's grant button land here.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { g -> hasPermission = g[Manifest.permission.CAMERA] == true; permissionAnswered = true }

    // 进入即请求缺失的相机/定位权限，并取一次定位填水印
    LaunchedEffect(Unit) {
        // CAMERA is always listed. The two location permissions are added only when Locator
        // reports that location access is missing.
        val need = mutableListOf(Manifest.permission.CAMERA)
        if (!Locator.hasPermission(context)) {
            need.add(Manifest.permission.ACCESS_FINE_LOCATION)
            need.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        // Example: camera granted, location not. Then missing holds the two location entries, and
        // all three entries of need go to the launcher.
        val missing = need.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        // When anything is missing, the whole need list is requested, not only the missing
        // entries. The result callback updates the camera flag and marks the request answered;
        // the fix below waits for that answer.
        if (missing.isNotEmpty()) {
            permissionLauncher.launch(need.toTypedArray())
            // snapshotFlow re-reads permissionAnswered after each state change, and first { it }
            // resumes once the callback sets it true. As a result, the fix below is taken only
            // after the dialog has been answered.
            snapshotFlow { permissionAnswered }.first { it }
        }

        // A throwing currentFix is treated like no fix. latestFix is set before the address
        // lookup, so the coordinate and meta lines appear while the address is still resolving.
        runCatching { com.caldavia.sucha.core.loc.Locator.currentFix(context) }
            .getOrNull()
            ?.let { fix ->
                latestFix = fix
                address = com.caldavia.sucha.core.loc.AddressResolver.resolve(context, fix)
            }
        // Reached on success and on failure. The fix is taken once per entry into the screen and
        // is not refreshed later.
        locating = false
    }

    // —— 水印数据（实时预览与拍照共用）——
    // The clock moves on at each wall-clock second, so the preview and every shot carry the time of
    // the shot, not of the screen's opening.
    val clock = remember { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA) }
    var now by remember { mutableStateOf(clock.format(Date())) }
    // Waits until the next whole second, not a flat 1000 ms. At a clock reading of x.250 s,
    // currentTimeMillis % 1000 is 250, so the delay is 750 ms and the text changes on the second
    // boundary.
    LaunchedEffect(Unit) { while (true) { delay(1000 - System.currentTimeMillis() % 1000); now = clock.format(Date()) } }
    // A local copy of the state value, so the lambdas below can smart-cast it to non-null.
    val fix = latestFix
    val watermark = WatermarkData(
        brand = "智查 · 定位水印",
        time = now,
        address = address.ifBlank {
            // Used only while address is blank. While locating it shows the locating text. With no
            // fix it shows Locator's last status text, or the generic failure text if that is
            // null. With a fix it shows the resolving text, which stays if the resolver returned
            // blank.
            when {
                locating -> "定位中…"
                fix == null -> Locator.lastStatusText ?: "定位失败"
                else -> "地址解析中…"
            }
        },
        coordinate = fix?.let {
            // The conversion returns a nullable pair; null falls through to "--", the same as
            // having no fix. First and second are printed to six decimals.
            CoordTransform.wgs84ToGcj02(it.latitude, it.longitude)
                ?.let { g -> "GCJ-02  %.6f, %.6f".format(g.first, g.second) }
        } ?: "--",
        meta = fix?.let { "${it.sourceLabel} · ${it.accuracyText} · ${it.ageText}" } ?: "定位中…",
        isMock = fix?.isMock ?: false,
    )

    // HUD 呼吸与扫描动效时钟
    val hudAccent = SuchaCyan
    // hudPulse swings between 0.3 and 1 over 2.2 s each way. It drives the corner alpha, the
    // shutter halo and the green status dots.
    val pulseT = rememberInfiniteTransition("camPulse")
    val hudPulse by pulseT.animateFloat(
        0.3f, 1f,
        infiniteRepeatable(tween(2200, easing = LinearEasing), RepeatMode.Reverse),
        "camPulseAlpha",
    )
    // hudScan rises from 0 to 1 over 4.2 s, then restarts at 0, so the scan line sweeps top to
    // bottom and jumps back.
    val scanT = rememberInfiniteTransition("camScan")
    val hudScan by scanT.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(4200, easing = LinearEasing), RepeatMode.Restart),
        "camScanProgress",
    )

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Until camera permission is granted, the panel replaces the camera view and all HUD
        // layers.
        if (!hasPermission) {
            CameraPermissionPanel(
                onGrant = { permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                    )
                )},
                onBack = onBack,
            )
        } else {
            // —— 全屏预览；bindToLifecycle 后才就绪，ImageCapture 暂存供拍照用 ——
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    val previewView = PreviewView(ctx).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                        // COMPATIBLE makes PreviewView render through a TextureView inside the
                        // view hierarchy, so the Compose layers after it draw over the preview.
                        implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                        // Scales the preview to fill the whole view, keeping it centred and
                        // cropping whatever overflows.
                        scaleType = PreviewView.ScaleType.FILL_CENTER
                    }
                    val providerFuture = ProcessCameraProvider.getInstance(ctx)
                    providerFuture.addListener({
                        // Any failure while getting the provider or binding is caught and shown as
                        // a toast instead of being thrown.
                        runCatching {
                            val provider = providerFuture.get()
                            val preview = Preview.Builder().build()
                                .also { it.setSurfaceProvider(previewView.surfaceProvider) }
                            val capture = ImageCapture.Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                .build()
                            // Written to Compose state from the provider listener. This makes the
                            // use case available to the shutter's click handler.
                            imageCapture = capture
                            // Clears use cases bound earlier through this process-wide provider,
                            // so the bind below starts with nothing bound.
                            provider.unbindAll()
                            // Binding to lifecycleOwner lets CameraX open and close the back
                            // camera along with the screen's lifecycle. No separate release step
                            // is coded here.
                            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
                        }.onFailure { toast(ctx, "相机启动失败：${it.message}") }
                    }, ContextCompat.getMainExecutor(ctx))
                    previewView
                },
                update = { },
            )

            // —— HUD 取景框：四角准星 + 刻度 + 扫描线 + 中心十字 ——
            Canvas(Modifier.fillMaxSize()) {
                // Dp sizes are converted to pixels for this density; on a 3x screen, inset is 72
                // px and arm is 90 px.
                val inset = 24.dp.toPx()
                val arm = 30.dp.toPx()
                val sw = 2.dp.toPx()
                // hudPulse runs from 0.3 to 1, so this alpha runs from 0.585 to 0.9.
                val frameA = (0.45f * hudPulse) + 0.45f          // 角标呼吸：≈0.45→0.90
                val accent = hudAccent
                val cornerC = accent.copy(alpha = frameA)
                // Each corner mark is two arm-long lines from a point inset from both edges. Using
                // w and h mirrors the top-left L onto the other three corners.
                val w = size.width
                val h = size.height
                // 四角准星（L 型）
                drawLine(cornerC, Offset(inset, inset), Offset(inset + arm, inset), sw)
                drawLine(cornerC, Offset(inset, inset), Offset(inset, inset + arm), sw)
                drawLine(cornerC, Offset(w - inset, inset), Offset(w - inset - arm, inset), sw)
                drawLine(cornerC, Offset(w - inset, inset), Offset(w - inset, inset + arm), sw)
                drawLine(cornerC, Offset(inset, h - inset), Offset(inset + arm, h - inset), sw)
                drawLine(cornerC, Offset(inset, h - inset), Offset(inset, h - inset - arm), sw)
                drawLine(cornerC, Offset(w - inset, h - inset), Offset(w - inset - arm, h - inset), sw)
                drawLine(cornerC, Offset(w - inset, h - inset), Offset(w - inset, h - inset - arm), sw)
                // 左右刻度引线（细，低 alpha）
                val tickC = accent.copy(alpha = 0.2f)
                // Splits the inner height into seven equal steps and marks the six inner points.
                // Example: h = 2000 and inset = 72 give an inner height of 1856, so ticks fall
                // about 265 px apart.
                for (i in 1..6) {
                    val yT = inset + (((h - inset * 2) * i / 7f))
                    drawLine(tickC, Offset(inset, yT), Offset(inset + 5.dp.toPx(), yT), 1f)
                    drawLine(tickC, Offset(w - inset, yT), Offset(w - inset - 5.dp.toPx(), yT), 1f)
                }
                // 周期扫描线（取景框内自上而下的冷青流光）
                val topY = 2.2f * inset
                // The sweep stays between 2.2 insets from the top and from the bottom. With inset
                // 72 and h 2000, scanY moves from 158.4 to 1841.6.
                val botY = h - 2.2f * inset
                val scanY = topY + (botY - topY) * hudScan
                // A band 52 dp tall centred on scanY, transparent at both ends and strongest at
                // the line itself.
                drawRect(
                    brush = Brush.verticalGradient(
                        listOf(Color.Transparent, accent.copy(alpha = 0.10f), Color.Transparent),
                        startY = scanY - 26.dp.toPx(), endY = scanY + 26.dp.toPx(),
                    ),
                    topLeft = Offset(inset, scanY - 26.dp.toPx()),
                    size = Size(w - inset * 2f, 52.dp.toPx()),
                )
                drawLine(accent.copy(alpha = 0.55f), Offset(inset, scanY), Offset(w - inset, scanY), 1.2.dp.toPx())
                // 中心准星十字（极淡）
                val cx = w / 2f; val cy = h / 2f
                // Each arm runs from 5 dp to 14 dp off the centre, leaving a small gap in the
                // middle.
                val cross = Color(0x66FFFFFF)
                drawLine(cross, Offset(cx - 14.dp.toPx(), cy), Offset(cx - 5.dp.toPx(), cy), 1f)
                drawLine(cross, Offset(cx + 5.dp.toPx(), cy), Offset(cx + 14.dp.toPx(), cy), 1f)
                drawLine(cross, Offset(cx, cy - 14.dp.toPx()), Offset(cx, cy - 5.dp.toPx()), 1f)
                drawLine(cross, Offset(cx, cy + 5.dp.toPx()), Offset(cx, cy + 14.dp.toPx()), 1f)
            }

            // —— 实时水印预览（左下）；受右上按钮开关控制 ——
            if (watermarkOn) {
                // The bottom padding of 186 dp lifts the card above the shutter and the status
                // strip.
                WatermarkOverlay(
                    data = watermark,
                    modifier = Modifier
                        .padding(start = 18.dp, bottom = 186.dp)
                        .align(Alignment.BottomStart),
                )
            }

            // —— 顶部暗渐变，保证白字可读 ——
            Box(Modifier.align(Alignment.TopCenter).fillMaxWidth().height(170.dp).background(
                Brush.verticalGradient(listOf(Color(0xE603070F), Color(0x6603060C), Color.Transparent))
            ))
            // —— 底部暗渐变（托快门 + 定位状态条）——
            Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(280.dp).background(
                Brush.verticalGradient(listOf(Color.Transparent, Color(0x9903060C), Color(0xF203060C)))
            ))

            // —— 顶部 HUD：切角返回按钮 + 标题 + 水印开关 ——
            Row(
                Modifier.align(Alignment.TopCenter).fillMaxWidth().statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A cut-corner back button; clip and border use the same shape so the outline
                // follows the cut.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(cutCornerShape(10.dp, 4.dp))
                        .background(Color(0x3300E5FF))
                        .border(1.dp, SuchaCyan.copy(alpha = 0.55f), cutCornerShape(10.dp, 4.dp))
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "返回", Modifier.size(22.dp), tint = SuchaCyan)
                }
                Spacer(Modifier.width(12.dp))
                Column {
                    Text("水印相机", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(2.dp))
                    Text("CAM.HUD", color = SuchaCyan.copy(alpha = 0.6f), fontSize = 9.5.sp,
                        fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 1.6.sp)
                }
                // The weighted spacer takes up the free width and pushes the watermark switch to
                // the right edge.
                Spacer(Modifier.weight(1f))
                // 水印开关胶囊：绿点呼吸=开/灰点=关（点击切换预览+拍照水印）
                Row(
                    modifier = Modifier
                        .clip(cutCornerShape(9.dp, 3.dp))
                        .background(Color(0x6603060C))
                        .border(
                            1.dp,
                            if (watermarkOn) hudAccent.copy(alpha = 0.45f) else Color(0x33FFFFFF),
                            cutCornerShape(9.dp, 3.dp),
                        )
                        .clickable { watermarkOn = !watermarkOn }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // When on, the dot's alpha is 0.4 + 0.6 × hudPulse, which is 0.58 at pulse 0.3
                    // and 1.0 at pulse 1.
                    Box(
                        Modifier.size(6.dp).clip(CircleShape).background(
                            if (watermarkOn) SuchaGreen.copy(alpha = 0.4f + hudPulse * 0.6f) else SuchaGrayText
                        )
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        if (watermarkOn) "水印已开" else "水印已关",
                        color = if (watermarkOn) Color.White else SuchaSubText,
                        fontSize = 11.sp,
                    )
                }
            }

            // —— 底部快门：呼吸光环 + 渐变按钮 ——
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 58.dp)
                    .size(88.dp),
                contentAlignment = Alignment.Center,
            ) {
                // 呼吸光环
                Canvas(Modifier.fillMaxSize()) {
                    // Three circles: a filled halo at full radius, a white ring at 0.92 r and a
                    // cyan ring at 0.98 r. With hudPulse from 0.3 to 1, the fill alpha runs from
                    // 0.172 to 0.34.
                    val cx = size.width / 2f; val cy = size.height / 2f; val r = size.width / 2f
                    drawCircle(hudAccent.copy(alpha = 0.1f + hudPulse * 0.24f), r, Offset(cx, cy))
                    drawCircle(Color(0x66FFFFFF), r * 0.92f, Offset(cx, cy), style = Stroke(width = 2.dp.toPx()))
                    drawCircle(hudAccent.copy(alpha = 0.35f + hudPulse * 0.35f), r * 0.98f, Offset(cx, cy), style = Stroke(width = 1.dp.toPx()))
                }
                Box(
                    modifier = Modifier
                        .size(62.dp)
                        .clip(CircleShape)
                        .background(
                            if (capturing) Brush.radialGradient(listOf(Color(0xFF5E7592), Color(0xFF2B3B50)))
                            else Brush.radialGradient(
                                listOf(
                                    Color(0xFFB9F6FF), Color(0xFF00E5FF), Color(0xFF2F7BFF),
                                )
                            )
                        )
                        .clickable {
                            // watermark is the value built in this composition, so the saved text
                            // matches what the HUD showed at the tap. capturing and watermarkOn
                            // are passed as lambdas, so capturePhoto reads them when it runs; the
                            // switch is read when the frame arrives.
                            capturePhoto(context, imageCapture, { capturing }, { capturing = it }, watermark, { watermarkOn }, { toast(context, it) })
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    if (capturing) {
                        CircularProgressIndicator(Modifier.size(22.dp), color = SuchaCyan, strokeWidth = 2.dp)
                    } else {
                        // 中心小圆点
                        Box(Modifier.size(24.dp).clip(CircleShape).background(Color(0x3304121C)))
                    }
                }
            }

            // —— 底部 HUD 状态条：定位信号 / 水印开关 / 时间 ——
            Row(
                Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 14.dp)
                    .clip(cutCornerShape(9.dp, 3.dp))
                    .background(Color(0xB303060C))
                    .border(0.8.dp, hudAccent.copy(alpha = 0.22f), cutCornerShape(9.dp, 3.dp))
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // latestFix and fix hold the same value: green and pulsing once a fix exists,
                // plain accent colour otherwise.
                Box(Modifier.size(5.dp).clip(CircleShape).background(
                    if (latestFix != null) SuchaGreen.copy(alpha = 0.4f + hudPulse * 0.6f) else hudAccent
                ))
                Spacer(Modifier.width(6.dp))
                // Three states: a fix shows its accuracy, "locating" while the effect runs, and
                // "no fix" once it has ended without one.
                Text(
                    if (fix != null) "GPS LOCK · ${fix.accuracyText}" else if (locating) "LOCATING" else "NO FIX",
                    color = if (fix != null) Color(0xFF9CF5CE) else if (locating) hudAccent else SuchaOrange,
                    fontSize = 10.5.sp,
                )
                if (fix?.isMock == true) {
                    Box(Modifier.padding(horizontal = 9.dp).width(0.6.dp).height(11.dp).background(Color(0x33FFFFFF)))
                    Text("MOCK", color = Color(0xFFFF7A8A), fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace, letterSpacing = 0.5.sp)
                }
                Box(Modifier.padding(horizontal = 9.dp).width(0.6.dp).height(11.dp).background(Color(0x33FFFFFF)))
                Text("水印 ${if (watermarkOn) "ON" else "OFF"}",
                    color = if (watermarkOn) hudAccent else SuchaGrayText,
                    fontSize = 10.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 0.5.sp)
                Box(Modifier.padding(horizontal = 9.dp).width(0.6.dp).height(11.dp).background(Color(0x33FFFFFF)))
                // The clock format is "yyyy-MM-dd HH:mm:ss", 19 characters, so the last 8 are the
                // HH:mm:ss part.
                Text(watermark.time.takeLast(8), color = Color(0xAAEAF2FF), fontSize = 10.5.sp,
                    fontFamily = FontFamily.Monospace, letterSpacing = 0.5.sp)
            }
        }
    }
}

/**
 * Shown in place of the camera while camera permission is missing. It stacks the tech background,
 * a header with a back button and title, and a centred card whose button calls onGrant. It holds
 * no state of its own.
 */
@Composable
private fun CameraPermissionPanel(onGrant: () -> Unit, onBack: () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        // 顶部标题栏：圆形返回按钮 + 标题 + 分隔线
        Column(Modifier.fillMaxWidth().statusBarsPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 8.dp, end = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 返回按钮：圆形白渐变 + 青色描边 + 阴影 + 顶部高光线
                Box(
                    modifier = Modifier.size(40.dp)
                        .shadow(8.dp, CircleShape, ambientColor = Color(0x1407182B), spotColor = SuchaCyan.copy(alpha = 0.16f))
                        .clip(CircleShape)
                        .background(Brush.verticalGradient(listOf(Color.White, Color(0xFFF2F9FE))))
                        .border(1.dp, Brush.linearGradient(listOf(SuchaCyan.copy(alpha = 0.45f), SuchaCyan.copy(alpha = 0.12f))), CircleShape)
                        .drawBehind {
                            // A highlight line half a pixel below the top edge, running from 24 %
                            // to 76 % of the width and fading out at both ends.
                            drawLine(
                                brush = Brush.horizontalGradient(listOf(Color.Transparent, Color(0x99FFFFFF), Color.Transparent)),
                                start = Offset(size.width * 0.24f, 0.5f),
                                end = Offset(size.width * 0.76f, 0.5f),
                                strokeWidth = 1.dp.toPx(),
                            )
                        }
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "返回", Modifier.size(22.dp), tint = SuchaText)
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the title column the width left after the button, and maxLines
                // = 1 keeps the title on one line.
                Column(Modifier.weight(1f)) {
                    Text("水印相机", color = SuchaText, fontSize = 22.sp, fontWeight = FontWeight.Black, letterSpacing = 0.6.sp, maxLines = 1)
                    Spacer(Modifier.height(2.dp))
                    Text("CAM.WATERMARK", color = SuchaCyan.copy(alpha = 0.72f), fontSize = 9.5.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 1.6.sp)
                }
            }
            Spacer(Modifier.height(10.dp))
            Box(Modifier.fillMaxWidth().height(0.7.dp).background(Brush.horizontalGradient(listOf(Color.Transparent, SuchaCyan.copy(alpha = 0.24f), Color.Transparent))))
        }
        // —— 居中白卡：权限说明 + 授权按钮 ——
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The card's clip, background and border share a 24 dp rounded shape; the shadow is
            // applied before the clip so it can fall outside the card.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .shadow(18.dp, RoundedCornerShape(24.dp), ambientColor = Color(0x1F07182B), spotColor = Color(0x2E0A84FF))
                    .clip(RoundedCornerShape(24.dp))
                    .background(Brush.verticalGradient(listOf(Color.White, Color(0xFFF6FBFF))))
                    .border(1.dp, Brush.linearGradient(listOf(Color(0x330A84FF), Color(0x1A0A84FF), Color(0x2600BFDF))), RoundedCornerShape(24.dp))
                    .padding(22.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    AssetImage("static/tech/round/home/dingweixiangji.png", Modifier.size(64.dp))
                    Spacer(Modifier.height(16.dp))
                    Text("需要相机权限", color = SuchaText, fontSize = 18.sp, fontWeight = FontWeight.Black,)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "开启相机权限后即可拍摄带定位水印的照片",
                        color = SuchaSubText, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 17.sp,
                    )
                    Spacer(Modifier.height(20.dp))
                    // onGrant asks for camera and both location permissions, whether or not some
                    // are already granted.
                    GradientButton(
                        "去授权",
                        modifier = Modifier.width(160.dp),
                        onClick = onGrant,
                    )
                }
            }
        }
    }
}

/** 实时水印预览 HUD：半透明底 + 细边 + 切角；品牌行 + 时间 + 地址 + 坐标 + META 行 + MOCK 行。 */
@Composable
private fun WatermarkOverlay(data: WatermarkData, modifier: Modifier = Modifier) {
    // One shape serves both clip and border, so the outline follows the cut corners.
    val hudShape = cutCornerShape(12.dp, 5.dp)
    Column(
        modifier = modifier
            .clip(hudShape)
            .background(Color(0xD903060C))
            .border(1.dp, SuchaCyan.copy(alpha = 0.30f), hudShape)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // header：亮点 + brand(12sp SemiBold) + "WATERMARK"(9.5sp mono 低 alpha)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(5.dp).clip(CircleShape).background(SuchaGreen))
            Spacer(Modifier.width(6.dp))
            Text(data.brand, color = SuchaCyan, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp)
            Spacer(Modifier.width(8.dp))
            Text("WATERMARK", color = SuchaCyan.copy(alpha = 0.4f), fontSize = 9.5.sp,
                fontFamily = FontFamily.Monospace, letterSpacing = 1.4.sp)
        }
        Spacer(Modifier.height(7.dp))
        // 时间：18sp Bold mono
        Text(data.time, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace, letterSpacing = 0.5.sp)
        Spacer(Modifier.height(5.dp))
        // 地址：11.5sp，最多 2 行
        Text(data.address, color = Color(0xD9F2F7FF), fontSize = 11.5.sp,
            maxLines = 2, lineHeight = 16.sp)
        // The coordinate line is always shown, even when it is only "--".
        Spacer(Modifier.height(4.dp))
        // 坐标：10sp mono letterSpacing 0.4
        Text(data.coordinate, color = Color(0xAAE8F6FF), fontSize = 10.sp,
            fontFamily = FontFamily.Monospace, letterSpacing = 0.4.sp)
        // META 行：9.5sp mono letterSpacing 0.3，空则隐藏
        if (data.meta.isNotBlank()) {
            // Meta and its spacer are skipped together when meta is blank, so no empty gap is
            // left.
            Spacer(Modifier.height(3.dp))
            Text(data.meta, color = Color(0x99E8F6FF), fontSize = 9.5.sp,
                fontFamily = FontFamily.Monospace, letterSpacing = 0.3.sp)
        }
        // MOCK 警告行
        if (data.isMock) {
            Spacer(Modifier.height(4.dp))
            // Mirrors the mock line that drawWatermark adds to the saved photo when isMock is set.
            MockLocationWarning(Modifier, "疑似模拟位置 · 坐标不可信")
        }
    }
}

/**
 * Takes one frame and runs it through decode, rotation, optional watermark and save, reporting
 * each outcome through toast. It returns at once when there is no use case yet or a shot is in
 * progress. Capture state lives with the caller and is reached only through the isCapturing and
 * setCapturing lambdas.
 */
private fun capturePhoto(
    context: Context,
    imageCapture: ImageCapture?,
    isCapturing: () -> Boolean,
    setCapturing: (Boolean) -> Unit,
    watermark: WatermarkData,
    watermarkOn: () -> Boolean,
    toast: (String) -> Unit,
) {
    val capture = imageCapture ?: return
    // Taps and callbacks both run on the main thread, so setting the flag before takePicture stops
    // a second shot until this one reports success or error.
    if (isCapturing()) return
    setCapturing(true)
    capture.takePicture(
        ContextCompat.getMainExecutor(context),
        object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                // Copies the first plane's buffer into a byte array and decodes it with
                // BitmapFactory. An exception, or bytes that don't decode, both give null.
                val raw = runCatching { image.planes[0].buffer.let { buf -> ByteArray(buf.remaining()).also { buf.get(it) }.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) } } }.getOrNull()
                // The rotation must be read before close; closing releases the ImageProxy before
                // the slower bitmap work starts.
                val rotation = image.imageInfo.rotationDegrees
                image.close()
                // An undecodable frame clears the flag and reports failure, the same as onError.
                if (raw == null) { setCapturing(false); toast("拍照失败，请重试"); return }
                // 按传感器旋转纠正方向，再按开关叠加水印
                val oriented = rotateBitmap(raw, rotation)
                // 取拍照瞬间最新开关值
                val out = if (watermarkOn()) drawWatermark(oriented, watermark) else oriented
                // The callback runs on the main executor, so the rotation, drawing and save here
                // all run on the main thread. A null uri is reported as a failed save.
                val uri = PhotoSaver.save(context, out)
                setCapturing(false)
                toast(if (uri != null) "已保存到相册（Pictures/智查）" else "保存失败")
            }

            override fun onError(exception: ImageCaptureException) {
                setCapturing(false)
                toast("拍照失败：${exception.message}")
            }
        },
    )
}

/**
 * Rotates the decoded frame upright by the rotation CameraX reports.
 */
private fun rotateBitmap(src: Bitmap, degrees: Int): Bitmap {
    // Returns the same instance for 0, so the caller gets src back untouched.
    if (degrees == 0) return src
    val m = Matrix().apply { postRotate(degrees.toFloat()) }
    // filter = true smooths the resample. 90 or 270 degrees swaps the sides; for example,
    // 4000×3000 becomes 3000×4000.
    return Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
}

/** 在底图左下角叠加圆角半透明水印框，尺寸随图片宽度等比（1080 基准）。 */
private fun drawWatermark(src: Bitmap, d: WatermarkData): Bitmap {
    // Draws on a mutable ARGB_8888 copy, so the passed bitmap is never drawn on. All sizes below
    // scale with this copy's width.
    val result = src.copy(Bitmap.Config.ARGB_8888, true)
    val canvas = android.graphics.Canvas(result)
    // Sizes are tuned for a 1080-px-wide image. A 3240-px-wide photo gives k = 3, so pad is 72 px
    // and the time text is 120 px.
    val k = result.width / 1080f // 等比基准
    val pad = 24f * k
    val lineGap = 10f * k
    val margin = 28f * k

    // Five paints, one per line style; the coordinate line borrows textP with its own size.
    val brandP = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.rgb(0, 229, 255); textSize = 30f * k; isFakeBoldText = true
    }
    val timeP = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.WHITE; textSize = 40f * k; isFakeBoldText = true
    }
    val textP = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.argb(217, 255, 255, 255); textSize = 28f * k
    }
    val metaP = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.argb(190, 232, 246, 255); textSize = 24f * k
    }
    val mockP = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.rgb(255, 122, 138); textSize = 24f * k; isFakeBoldText = true
    }

    // brand、time、address、coordinate、meta、（mock）依次着色绘制（与预览对应）
    val entries = buildList {
        add(Triple(brandP, d.brand, brandP.textSize))
        add(Triple(timeP, d.time, timeP.textSize))
        add(Triple(textP, d.address, textP.textSize))
        // The coordinate shares textP but carries 26k as its size. The draw loop sets each paint's
        // size before drawing. maxW, however, measures with textP at 28k, because the size only
        // changes inside that loop.
        add(Triple(textP, d.coordinate, 26f * k))
        if (d.meta.isNotBlank()) add(Triple(metaP, d.meta, metaP.textSize))
        if (d.isMock) add(Triple(mockP, "⚠ 疑似模拟位置 · 坐标不可信", mockP.textSize))
    }
    // 高度：每行 textSize + lineGap，最后一行不加 gap
    var totalH = pad * 2
    // Worked example at k = 1 with meta present and no mock: sizes 30+40+28+26+24 = 148, plus four
    // gaps of 10, plus 48 of padding, gives 236 px.
    entries.forEachIndexed { i, (_, _, ts) -> totalH += ts + if (i == entries.lastIndex) 0f else lineGap }
    // 量宽决定框宽，量不出时按字数估算
    val maxW = entries.maxOf { (p, s, _) -> runCatching { p.measureText(s) }.getOrElse { p.textSize * s.length * 0.6f } }
    val boxW = maxW + pad * 2

    // Anchored margin px from the left and bottom edges; its height is totalH and its width is the
    // widest line plus padding.
    val rect = RectF(margin, result.height - margin - totalH, margin + boxW, result.height - margin)
    val bg = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.argb(140, 0, 0, 0)
    }
    canvas.drawRoundRect(rect, 14f * k, 14f * k, bg)

    // y marks a text baseline. Adding a line's size before drawing puts the text below the
    // previous line rather than over it.
    var y = rect.top + pad
    entries.forEachIndexed { i, (paint, s, ts) ->
        paint.textSize = ts
        y += ts
        canvas.drawText(s, margin + pad, y, paint)
        // No gap after the last line, matching the way totalH was summed, so the bottom padding
        // equals pad.
        if (i != entries.lastIndex) y += lineGap
    }
    // Returns the copy; src is left as it was.
    return result
}
