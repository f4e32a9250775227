/*
 * Shows a read-only agreement document whose HTML is fetched by template id, moving through
 * loading, failed and loaded states. The effect fills either the html or the loadError state, and
 * the top-bar pill, the HUD status dot and the main area each derive their look from those two
 * values alone. Loaded HTML is wrapped with mobile reading styles by wrapHtml and shown in an
 * embedded WebView on a gradient panel. A failure instead renders the private error card with the
 * exception text.
 */
package com.caldavia.sucha.ui.web

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.tech.hudDepth
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * templateType is passed straight to the privacy request, pageTitle fills the top bar and onBack
 * is only handed to the top bar.
 */
@Composable
fun AgreementScreen(templateType: Int, pageTitle: String, onBack: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    // Null here means no document yet, which covers both the loading and the failed states;
    // loadError tells them apart.
    var html by remember { mutableStateOf<String?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }   // 加载失败时记录报错信息

    // Keyed on templateType, so the fetch runs again whenever the id changes and is cancelled when
    // the screen leaves composition. Only the network call and body read run on IO. The onSuccess
    // and onFailure writes run back on the effect's own context.
    LaunchedEffect(templateType) {
        // Both states are cleared before each fetch so a new template id never shows the previous
        // document or error, and the screen falls back to the loading branch.
        html = null
        loadError = null
        // IO 线程取协议 HTML，失败只回填错误文案
        runCatching { withContext(Dispatchers.IO) { Api.service.privacy(templateType).string() } }
            .onSuccess { html = it }
            .onFailure {
                // runCatching would otherwise catch the cancellation raised when the key changes
                // or the screen leaves, and a stale fetch would show a spurious error; rethrowing
                // lets the coroutine end quietly.
                if (it is CancellationException) throw it
                // An exception with no message still yields a non-null error, so the failed branch
                // is chosen instead of leaving the screen loading forever.
                loadError = it.message ?: "加载失败"
            }
    }

    // TechBackground is drawn first, so the Column's contents sit above it.
    Box(Modifier.fillMaxSize()) {
        TechBackground()

        Column(Modifier.fillMaxSize()) {
            SuchaTopBar(
                title = pageTitle, onBack = onBack,
                actions = {
                    when {
                        // The error case is tested first; because onSuccess only writes html and
                        // onFailure only writes loadError after both were reset, at most one of
                        // them is non-null at a time.
                        loadError != null -> StatusPill("LOAD FAIL", pulse = true, color = SuchaRed)
                        html != null -> StatusPill("READ ONLY", pulse = false, color = SuchaGreen)
                        else -> StatusPill("LOADING", pulse = true, color = SuchaCyan)
                    }
                },
            )

            // 详情 HUD 说明条：左侧状态点 + 说明文案；右侧等宽灰青色状态码
            Row(
                Modifier.fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The dot turns green only once html is set, so it stays cyan while loading and
                // also when the load has failed.
                Box(
                    Modifier.size(5.dp).clip(CircleShape)
                        .background(if (html != null) SuchaGreen else SuchaCyan),
                )
                Spacer(Modifier.width(7.dp))
                Text(
                    "请仔细阅读以下条款内容",
                    color = SuchaSubText,
                    fontSize = 12.sp,
                )
                // The weighted spacer takes the leftover row width, pushing the code label to the
                // right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    "DOC.READONLY",
                    color = SuchaCyan.copy(alpha = 0.55f),
                    fontSize = 9.5.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.6.sp,
                )
            }

            // The delegated state properties cannot be smart-cast, so they are read once into
            // locals that the when branches can treat as non-null, and both branches see the same
            // snapshot.
            val ht = html
            val err = loadError
            when {
                // 加载失败：展示错误块，不把报错页当正文渲染
                err != null -> AgreementError(err, Modifier.weight(1f))
                // 加载中：展示文档加载指示
                ht == null -> Box(Modifier.weight(1f).fillMaxWidth()) { LoadingView("文档加载中…") }
                else -> {
                    // 协议正文用 WebView 渲染 HTML，承载于科技 HUD 浅面板
                    Box(
                        Modifier.weight(1f)
                            .fillMaxWidth()
                            .padding(start = 18.dp, end = 18.dp, top = 0.dp, bottom = 18.dp),
                    ) {
                        // The inner panel fills the padded outer box, and its near-white gradient
                        // shows through the transparent WebView.
                        Box(
                            Modifier.fillMaxSize().hudDepth(
                                RoundedCornerShape(20.dp),
                                SuchaCyan,
                                12.dp,
                                Brush.linearGradient(listOf(Color(0xFFFFFFFF), Color(0xFFFBFDFF))),
                            ),
                        ) {
                            // factory creates the WebView once when this branch enters
                            // composition, while update runs again on recomposition, so a new html
                            // value reloads the page in the same view.
                            AndroidView(
                                modifier = Modifier.fillMaxSize().padding(2.dp),
                                factory = { ctx ->
                                    WebView(ctx).apply {
                                        // The view is told to match its parent so it takes the
                                        // full panel size given by the Compose modifier.
                                        layoutParams = ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                        )
                                        // Scripts in the fetched HTML are not run, so the document
                                        // is shown as static markup only.
                                        settings.javaScriptEnabled = false
                                        settings.loadsImagesAutomatically = true
                                        setBackgroundColor(0x00000000)  // 透明底，衬出渐变面板
                                    }
                                },
                                update = { wv ->
                                    wv.loadDataWithBaseURL(null, wrapHtml(ht), "text/html", "UTF-8", null)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** 文档加载失败的错误块 */
@Composable
private fun AgreementError(message: String, modifier: Modifier = Modifier) {
    // The caller passes a weight modifier, so this box takes the remaining column height and
    // centres the card within it.
    Box(modifier.fillMaxWidth().padding(18.dp), contentAlignment = Alignment.Center) {
        Column(
            Modifier.fillMaxWidth()
                .hudDepth(RoundedCornerShape(20.dp), SuchaRed, 12.dp)
                .padding(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 错误态脉点图标
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(14.dp))
                    .background(Brush.linearGradient(listOf(Color(0xFFFFEEF2), Color(0xFFFFD8E1))))
                    .border(1.dp, Color(0x47DC2626L), RoundedCornerShape(14.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // A small solid red dot sits centred inside the tinted rounded square to form the
                // error icon.
                Box(Modifier.size(9.dp).clip(CircleShape).background(SuchaRed))
            }
            Spacer(Modifier.height(16.dp))
            Text("文档加载失败", color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            // This is the raw exception message, or the fallback text when the exception had none.
            Text(message, color = SuchaSubText, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            // No retry action exists on this card; the hint points the user back via the top bar.
            Text("请返回重试或检查网络连接", color = SuchaGrayText, fontSize = 12.sp)
        }
    }
}

// 注入样式使 HTML 适配移动端阅读
// 用 #33445C 正文 + #0A84FF 蓝色强调
private fun wrapHtml(body: String) = """
<!DOCTYPE html>
<html><head>
<meta name="viewport" content="width=device-width, initial-scale=1.0">
<style>
  html, body { background: transparent; }
  body { margin: 0; padding: 20px 18px 34px; font-family: -apple-system, "PingFang SC", sans-serif;
         font-size: 14px; line-height: 1.85; color: #33445C; -webkit-text-size-adjust: 100%; }
  img { max-width: 100%; height: auto; border-radius: 10px; }
  p { margin: 0 0 12px; }
  h1,h2,h3,h4 { font-size: 15px; color: #0B1B33; border-left: 3px solid #0A84FF;
                padding-left: 8px; margin: 18px 0 10px; }
  h1 { font-size: 17px; color: #0A6FD6; }
  a { color: #0A6FD6; text-decoration: none; }
  strong { color: #0B1B33; }
  ul, ol { padding-left: 20px; margin: 0 0 12px; }
  li { margin-bottom: 6px; }
  table { border-collapse: collapse; width: 100%; margin: 10px 0 16px; font-size: 13px; }
  td, th { border: 1px solid rgba(10,132,255,0.14); padding: 7px; color: #33445C; }
  th { background: rgba(10,132,255,0.06); color: #0A6FD6; }
  blockquote { border-left: 2px solid #7C5CFA; margin: 10px 0; padding-left: 10px; color: #5B6B82; }
  hr { border: none; height: 1px; background: rgba(10,132,255,0.14); margin: 16px 0; }
</style>
</head><body>
$body
</body></html>
""".trimIndent()
