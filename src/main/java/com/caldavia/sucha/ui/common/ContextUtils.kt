package com.caldavia.sucha.ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** The Activity behind a Context, unwrapping ContextWrappers (Compose hands out wrapped ones); null when there is none. */
fun findActivity(context: Context): Activity? {
    var c: Context? = context
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}

@JvmName("findActivityOf")
fun Context.findActivity(): Activity? = findActivity(this)

/** Short toast; callable from any thread (it is shown on the main thread). */
fun toast(context: Context, msg: String) {
    val app = context.applicationContext ?: context
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(app, msg, Toast.LENGTH_SHORT).show()
    } else {
        Handler(Looper.getMainLooper()).post { Toast.makeText(app, msg, Toast.LENGTH_SHORT).show() }
    }
}

@JvmName("toastOf")
fun Context.toast(msg: String) = toast(this, msg)
