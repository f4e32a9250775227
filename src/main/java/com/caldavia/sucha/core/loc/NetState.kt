/*
 * Reports whether the active network declares internet capability, returning false when there is
 * no service, no active network or no capabilities.
 */
package com.caldavia.sucha.core.loc

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * 联网探测。
 *
 * 只读 ConnectivityManager 当前 active network 的 NET_CAPABILITY_INTERNET 能力，**不发请求**。
 * 异常时兜底为"无网"。
 */
object NetState {

    fun isOnline(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (_: Throwable) {
            // Any throwable yields false, including the SecurityException raised when the
            // network-state permission is missing.
            false
        }
    }
}
