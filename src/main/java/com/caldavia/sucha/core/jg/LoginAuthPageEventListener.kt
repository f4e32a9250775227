/*
 * Logs each authorization page event code and name, without touching the login result.
 */
package com.caldavia.sucha.core.jg

import android.util.Log
import cn.jiguang.verifysdk.api.AuthPageEventListener

internal class LoginAuthPageEventListener : AuthPageEventListener() {
    override fun onEvent(code: Int, event: String?) {
        Log.i("JGLogin", "授权页事件 code=$code event=$event")
    }
}
