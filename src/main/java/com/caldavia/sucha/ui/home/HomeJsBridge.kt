package com.caldavia.sucha.ui.home

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface

/**
 * Home H5 原生通道 — 网页通过 JS 接口调用 open / tab 触发原生导航。
 *
 * 线程安全：@JavascriptInterface 在 WebView 内部线程调，这里切回主线程再回调。
 */
class HomeJsBridge {
  private val mainHandler = Handler(Looper.getMainLooper())

  /** 网页请求打开某个功能时触发，参数为去掉首尾空白后的名称。 */
  @Volatile var onOpen: ((String) -> Unit)? = null

  /** 网页请求切换底部 tab 时触发。 */
  @Volatile var onTab: ((Int) -> Unit)? = null

  @JavascriptInterface
  fun open(name: String?) {
    // Null and whitespace-only names become empty and are dropped, so onOpen never receives blank
    // input.
    val key = name?.trim().orEmpty()
    Log.i("WebHome", "bridge.open=$key")
    if (key.isEmpty()) return
    // onOpen is read when the posted task runs, so a later reassignment still applies.
    mainHandler.post { onOpen?.invoke(key) }
  }

  @JavascriptInterface
  fun tab(index: Int) {
    Log.i("WebHome", "bridge.tab=$index")
    mainHandler.post { onTab?.invoke(index) }
  }
}
