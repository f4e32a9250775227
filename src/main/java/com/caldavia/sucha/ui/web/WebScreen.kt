package com.caldavia.sucha.ui.web

import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.caldavia.sucha.core.net.backendUrl
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaTopBar

/** 内嵌网页：标题栏 + WebView 打开 url（网页客服、车辆报告等）；链接在本页内跳转。 */
@Composable
fun WebScreen(url: String, title: String, onBack: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    Column(Modifier.fillMaxSize()) {
        SuchaTopBar(title = title, onBack = onBack)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    WebView(ctx).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = WebViewClient()
                    }
                },
                update = { wv -> if (wv.url == null) wv.loadUrl(backendUrl(url)) },
            )
        }
    }
}
