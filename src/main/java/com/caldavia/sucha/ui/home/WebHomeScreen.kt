/*
 * Hosts a bundled HTML home page in a Compose screen through one remembered WebView, and keeps
 * native state and the page in sync. The WebView is built once per context and loads the asset
 * page. Its onPageFinished injects safe-area CSS variables and network/location status, then sets
 * pageLoaded. pageLoaded drives the loading veil's fade-out and unlocks injection of the legal
 * texts. Effects keyed on the WebView then re-push status every 15 s, re-inject insets when they
 * change and log layout metrics once. A lifecycle observer pauses and resumes the view with the
 * activity, and disposal destroys it. The process-wide webHomeSeenLoaded flag limits the veil to
 * the first visit in a process.
 */
package com.caldavia.sucha.ui.home

import android.annotation.SuppressLint
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.caldavia.sucha.core.AppTexts
import com.caldavia.sucha.core.loc.LastLocation
import com.caldavia.sucha.core.loc.NetState
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.findActivity
import com.caldavia.sucha.ui.theme.SuchaBlue
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.delay
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * WebHome：H5 首页的承载，加载 file:///android_asset/webhome/index.html。
 *
 * ## JS Bridge（window.AndroidHome）——见 [HomeJsBridge]
 *  - 原生通过 [homeStatusScript] 向 H5 注入网络/定位状态。
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebHomeScreen(
    onOpen: (String) -> Unit,
    onTab: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Set only from onPageFinished. onPageFinished can fire again on later loads, but once the
    // value is true, further writes change nothing, so the two effects keyed on it react only to
    // the first finish.
    var pageLoaded by remember { mutableStateOf(false) }
    // 首次进入：遮罩等页面加载完成后淡出；同一进程再次进入不再遮罩。
    // 兜底 3.5s：故障/离线也不被遮罩锁死。
    var veilVisible by remember { mutableStateOf(!webHomeSeenLoaded) }
    // Restarts when pageLoaded changes and does nothing while it is false. The 420 ms wait keeps
    // the veil up briefly after the first finish. If the screen leaves composition during the
    // wait, the coroutine is cancelled and the flag stays unset.
    LaunchedEffect(pageLoaded) {
        if (pageLoaded) { delay(420); veilVisible = false; webHomeSeenLoaded = true }
    }
    // Fallback that runs once per entry into composition. After 3.5 s it hides the veil even if
    // the page never finished. It also sets the process flag, so a failed first load still means
    // no veil on the next visit.
    LaunchedEffect(Unit) {
        delay(3500)
        if (veilVisible) { veilVisible = false; webHomeSeenLoaded = true }
    }
    // 把真实安全区透传给 H5（顶部避状态栏 + 底部避导航栏）
    val sbDp = with(density) { WindowInsets.statusBars.getTop(this).toDp().value }
    // Insets are read on every recomposition and converted from px to dp as floats, then rounded
    // when the script is built, e.g. 24.33 dp becomes '24px'.
    val nbDp = with(density) { WindowInsets.navigationBars.getBottom(this).toDp().value }
    // Keyed on both values, so the script string is rebuilt only when an inset actually changes.
    // That key change also restarts the re-injection effect further down.
    val insetScript = remember(sbDp, nbDp) {
        "document.documentElement.style.setProperty('--sb','${sbDp.roundToInt()}px');" +
            "document.documentElement.style.setProperty('--nb','${nbDp.roundToInt()}px');"
    }
    // onPageFinished 在 WebView 创建时捕获；用 rememberUpdatedState 让它始终读到最新的 insetScript
    val insetScriptState = rememberUpdatedState(insetScript)

    // The bridge object is created once and registered with the WebView once. SideEffect swaps in
    // the latest onOpen/onTab after every successful composition, so calls from JS reach current
    // lambdas without re-registering the interface.
    val bridge = remember {
        HomeJsBridge()
    }
    SideEffect {
        bridge.onOpen = onOpen
        bridge.onTab = onTab
    }

    // Keyed on context: a new context yields a new WebView. Every effect keyed on webView then
    // restarts, and the DisposableEffect destroys the old instance.
    val webView = remember(context) {
        WebView(context).apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                allowFileAccess = true
                allowContentAccess = true
                loadsImagesAutomatically = true
                mediaPlaybackRequiresUserGesture = false
                javaScriptCanOpenWindowsAutomatically = false
                useWideViewPort = true
                loadWithOverviewMode = true
                // Fixes text scaling at 100 %, so the system font-size setting does not alter the
                // page layout.
                textZoom = 100
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = false
                cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
            }
            // This colour shows wherever the page has not painted yet.
            setBackgroundColor(android.graphics.Color.parseColor("#F4F9FE"))
            setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            overScrollMode = WebView.OVER_SCROLL_NEVER

            webViewClient = object : WebViewClient() {
                // The client is created once, so it reads insets through insetScriptState instead
                // of capturing a stale string. Insets and status are pushed before pageLoaded
                // flips.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // 把真实安全区透传给 H5 样式
                    view?.evaluateJavascript(insetScriptState.value, null)
                    // 网络/定位状态由原生注入
                    view?.evaluateJavascript(homeStatusScript(NetState.isOnline(context), LastLocation.fix != null), null)
                    // Flipping this starts the veil fade and lets the legal-text effect inject.
                    pageLoaded = true
                }
            }
            webChromeClient = object : WebChromeClient() {
                // Returning true marks the message as handled. Each page console line goes to
                // Logcat under the WebHome tag with its line number.
                override fun onConsoleMessage(msg: ConsoleMessage?): Boolean {
                    Log.i("WebHome", "console: ${msg?.message()} @${msg?.lineNumber()}")
                    return true
                }
            }
            // Must precede loadUrl, because an added interface becomes visible to page scripts
            // only from the next page load.
            addJavascriptInterface(bridge, "AndroidHome")
            loadUrl("file:///android_asset/webhome/index.html")
        }
    }

    // ── 诊断：加载约 2.5s 后读关键指标 ──
    LaunchedEffect(webView) {
        // One-shot diagnostic 2.5 s after the WebView is created. The callback receives the JSON
        // string returned by the script; the .sc and .phone fields are null when those elements
        // are absent.
        delay(2500)
        webView.evaluateJavascript(
            "(function(){var r=document.querySelector('.sc');" +
                "return JSON.stringify({bw:document.body.clientWidth,bh:document.body.scrollHeight," +
                "sc:r?[r.clientWidth,r.clientHeight]:null,dis:r?getComputedStyle(r).display:null," +
                "ph:document.querySelector('.phone')?getComputedStyle(document.querySelector('.phone')).height:null});})()"
        ) { Log.i("WebHome", "metrics=$it") }
    }

    // 每 15 秒轮询网络 + 定位状态，驱动 H5 顶栏指示灯
    LaunchedEffect(webView) {
        // Loops until the effect is cancelled, when the screen leaves composition or the webView
        // instance changes. The first status push comes from onPageFinished, then one every 15 s.
        // The script checks that setHomeStatus exists, so calls before the page defines it are
        // harmless.
        while (true) {
            delay(15000)
            webView.evaluateJavascript(homeStatusScript(NetState.isOnline(context), LastLocation.fix != null), null)
        }
    }

    // 用户协议/服务条款：一次拉取原始文本，注入 H5 动态更新
    var legalText by remember { mutableStateOf("") }
    var legalFooter by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // cached falls back to an empty string, so a missing entry leaves the state blank and the
        // injection effect below skips it.
        AppTexts.fetch(303, 304)
        legalText = AppTexts.cached(303, "")
        legalFooter = AppTexts.cached(304, "")
    }
    // 拉取结果可能晚于 H5 加载 → 追加注入即时更新
    LaunchedEffect(webView, pageLoaded, legalText, legalFooter) {
        // When both texts are blank nothing is sent, so the page keeps whatever it shows by
        // default.
        if (pageLoaded && (legalText.isNotBlank() || legalFooter.isNotBlank())) {
            val a = JSONObject.quote(legalText)
            val b = JSONObject.quote(legalFooter)
            webView.evaluateJavascript(
                "window.__setLegalTexts&&window.__setLegalTexts($a,$b);", null
            )
        }
    }
    // 安全区变化时重新注入
    LaunchedEffect(webView, insetScript) {
        // Also runs on first composition, possibly before the page exists. onPageFinished applies
        // the latest script again once the document is ready.
        webView.evaluateJavascript(insetScript, null)
    }

    Box(modifier = modifier.fillMaxSize()) {
        // The factory returns the remembered instance, so recomposition reuses the same view.
        // Destroying it is left to the DisposableEffect, not to AndroidView.
        AndroidView(
            factory = { webView },
            modifier = Modifier.fillMaxSize(),
        )

        // 启动遮罩（仅首次进入时显示）：品牌转场面 + SECURE RENDER · 正在载入。
        // 页面加载完成 420ms 后淡出；兜底 3.5s。
        AnimatedVisibility(
            visible = veilVisible,
            enter = fadeIn(tween(160)),
            exit = fadeOut(tween(360)),
        ) { WebHomeLoadingVeil() }
    }

    // If the found activity is not a LifecycleOwner, no observer is added and this code never
    // pauses or resumes the WebView. pauseTimers/resumeTimers act on all WebViews in the process,
    // not just this one.
    DisposableEffect(webView) {
        val activity = context.findActivity()
        val owner = (activity as? LifecycleOwner)?.lifecycle
        val obs = LifecycleEventObserver { _, ev ->
            when (ev) {
                Lifecycle.Event.ON_RESUME -> { webView.onResume(); webView.resumeTimers() }
                Lifecycle.Event.ON_PAUSE -> { webView.onPause(); webView.pauseTimers() }
                else -> {}
            }
        }
        owner?.addObserver(obs)
        // The observer is removed first, so no later ON_RESUME reaches a destroyed view. Each
        // teardown step is wrapped separately, so one throwing does not stop the rest.
        onDispose {
            owner?.removeObserver(obs)
            runCatching { webView.removeJavascriptInterface("AndroidHome") }
            runCatching { webView.onPause() }
            runCatching { webView.destroy() }
        }
    }
}

/**
 * Process-wide: it survives leaving and re-entering the screen and resets only when the process
 * restarts. Both veil-hiding paths set it.
 */
private var webHomeSeenLoaded = false

/** 首屏载入转场：白底网格 + logo 呼吸晕 + 扫描线 + SECURE RENDER HUD 字样 */
@Composable
private fun WebHomeLoadingVeil() {
    // One transition drives both animations, and they run only while the veil is composed.
    val inf = rememberInfiniteTransition(label = "webHomeLoad")
    // Goes 0→1 linearly and restarts every 1500 ms, moving the progress highlight.
    val sweep by inf.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(1500, easing = LinearEasing), RepeatMode.Restart),
        label = "webHomeLoadSweep",
    )
    // Oscillates 0.35↔1 over 1600 ms each way. In the halo it gives an inner alpha of 0.10 +
    // breath × 0.10, i.e. from 0.135 to 0.20.
    val breath by inf.animateFloat(
        0.35f, 1f,
        infiniteRepeatable(tween(1600, easing = LinearEasing), RepeatMode.Reverse),
        label = "webHomeLoadBreath",
    )
    Box(
        modifier = Modifier.fillMaxSize().background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        // 全屏 HUD 网格：细扫描线 + 四角标尺
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // Skips drawing at zero size, e.g. before layout.
            if (w <= 0f || h <= 0f) return@Canvas
            // Lines are drawn at every 52 dp from 0 up to and including the edge, and every fourth
            // index is stronger. On a 360 dp width, x = 0, 52, …, 312 gives 7 lines, with indices
            // 0 and 4 strong.
            val step = 52.dp.toPx()
            var gx = 0f
            var gi = 0
            while (gx <= w) {
                val strong = gi % 4 == 0
                drawLine(
                    color = SuchaCyan.copy(alpha = if (strong) 0.10f else 0.035f),
                    start = Offset(gx, 0f), end = Offset(gx, h), strokeWidth = 1f,
                )
                gx += step; gi++
            }
            var gy = 0f
            var gj = 0
            while (gy <= h) {
                val strong = gj % 4 == 0
                drawLine(
                    color = SuchaCyan.copy(alpha = if (strong) 0.09f else 0.03f),
                    start = Offset(0f, gy), end = Offset(w, gy), strokeWidth = 1f,
                )
                gy += step; gj++
            }
            // 四角标尺
            val pad = 16.dp.toPx()
            // Each corner gets two strokes of length len, starting at a point inset by pad from
            // both edges and pointing inward along each axis.
            val len = 22.dp.toPx()
            val stroke = 1.2.dp.toPx()
            val corner = SuchaCyan.copy(alpha = 0.42f)
            // 左上
            drawLine(corner, Offset(pad, pad), Offset(pad + len, pad), stroke)
            drawLine(corner, Offset(pad, pad), Offset(pad, pad + len), stroke)
            // 右上
            drawLine(corner, Offset(w - pad, pad), Offset(w - pad - len, pad), stroke)
            drawLine(corner, Offset(w - pad, pad), Offset(w - pad, pad + len), stroke)
            // 左下
            drawLine(corner, Offset(pad, h - pad), Offset(pad + len, h - pad), stroke)
            drawLine(corner, Offset(pad, h - pad), Offset(pad, h - pad - len), stroke)
            // 右下
            drawLine(corner, Offset(w - pad, h - pad), Offset(w - pad - len, h - pad), stroke)
            drawLine(corner, Offset(w - pad, h - pad), Offset(w - pad, h - pad - len), stroke)
        }

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(contentAlignment = Alignment.Center) {
                // 雷达环 + logo 背后的呼吸品牌晕
                Canvas(modifier = Modifier.size(96.dp)) {
                    val c = Offset(size.width / 2f, size.height / 2f)
                    // The radial halo fills the whole 96 dp box; the sweep-gradient ring sits at
                    // 72 % of that radius.
                    val r = size.minDimension / 2f
                    drawCircle(
                        brush = Brush.radialGradient(
                            listOf(SuchaCyan.copy(alpha = 0.10f + breath * 0.10f), Color.Transparent),
                            center = c, radius = r,
                        ),
                        radius = r, center = c,
                    )
                    drawCircle(
                        brush = Brush.sweepGradient(
                            listOf(SuchaBlue.copy(alpha = 0.7f), SuchaCyan.copy(alpha = 0.85f),
                                SuchaBlue.copy(alpha = 0.55f), SuchaBlue.copy(alpha = 0.7f)), center = c,
                        ),
                        radius = r * 0.72f, center = c,
                        style = Stroke(width = 1.4.dp.toPx()),
                    )
                }
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(
                            Brush.verticalGradient(
                                listOf(Color(0xFFFFFFFF), Color(0xFFF2F9FE)),  // 白 → 浅蓝
                            ),
                        )
                        .border(
                            width = 0.8.dp,
                            brush = Brush.linearGradient(
                                listOf(SuchaCyan.copy(alpha = 0.45f), SuchaBlue.copy(alpha = 0.22f)),
                            ),
                            shape = RoundedCornerShape(18.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    AssetImage("static/logo/logo.png", Modifier.size(38.dp))
                }
            }

            Spacer(Modifier.height(18.dp))
            Text(
                "速查定位",
                color = SuchaText,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.6.sp,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "HUD // HOME.LINK",
                color = SuchaCyanDeep.copy(alpha = 0.75f),
                fontSize = 9.5.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.6.sp,
            )

            Spacer(Modifier.height(20.dp))
            // 进度扫描线：轨道 + 滑动高光段 + 两端渐隐
            Canvas(modifier = Modifier.width(132.dp).height(3.dp)) {
                val y = size.height / 2f
                drawLine(
                    color = SuchaCyan.copy(alpha = 0.16f),
                    start = Offset(0f, y), end = Offset(size.width, y),
                    strokeWidth = 1.2.dp.toPx(), cap = StrokeCap.Round,
                )
                // The highlight is 34 % of the track. startX runs from −segW to the full width, so
                // the segment enters from off the left and finishes past the right. At 132 dp,
                // segW is about 44.9 dp: sweep 0 → −44.9, 0.5 → 43.6, 1 → 132.
                val segW = size.width * 0.34f
                val startX = -segW + sweep * (size.width + segW)
                // The gradient's start and end follow the segment, so its transparent ends stay at
                // the segment tips wherever it is.
                drawLine(
                    brush = Brush.horizontalGradient(
                        listOf(Color.Transparent, SuchaBlue.copy(alpha = 0.85f),
                            SuchaCyan, Color.Transparent), startX = startX, endX = startX + segW,
                    ),
                    start = Offset(startX, y), end = Offset(startX + segW, y),
                    strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round,
                )
            }
            Spacer(Modifier.height(10.dp))
            Text(
                "SECURE RENDER · 正在载入",
                color = SuchaGrayText.copy(alpha = 0.85f),
                fontSize = 9.5.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.4.sp,
            )
        }
    }
}

/** 把原生网络/定位状态注入 H5 首页指示灯。 */
private fun homeStatusScript(online: Boolean, gps: Boolean) =
    "window.setHomeStatus && window.setHomeStatus($online, $gps);"
