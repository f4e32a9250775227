/*
 * Starts an SOS send in two steps: a click handler checks that no send is running and that the
 * contact number is valid, then either sends at once or asks for location permission. When it
 * asks, the launcher's answer comes back to the result handler, which sends only if some
 * permission was granted. Both paths pass the same Compose state holders to sosScreenSendSos
 * inside a coroutine. The locating flag covers the wait between asking for permission and getting
 * the answer.
 */
package com.caldavia.sucha.ui.query

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.ui.common.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Mainland mobile number: 11 digits starting with 13 to 19.
private val SOS_MOBILE_REGEX = Regex("^1[3-9]\\d{9}$")

// Handles the location permission result: sends the SOS if any permission was granted.
private fun sosScreenPermissionResult(
    scope: CoroutineScope,
    context: Context,
    sending: MutableState<Boolean>,
    mobile: MutableState<String>,
    fix: MutableState<LocationFix>,
    locating: MutableState<Boolean>,
    address: MutableState<String>,
    showNoLocationConfirm: MutableState<Boolean>,
    retryKey: MutableState<Boolean>,
    sosPrefs: SharedPreferences,
    onRequireLogin: () -> Unit,
    sent: MutableState<Boolean>,
    histLoading: MutableState<Boolean>,
    histHasMore: MutableState<Boolean>,
    histLoadMoreError: MutableState<Boolean>,
    history: MutableState<List<SosRecord>>,
    histPage: MutableIntState,
    histError: MutableState<Boolean>,
    histEverLoaded: MutableState<Boolean>,
    granted: Map<String, Boolean>,
) {
    // Fine or coarse access alone is enough: a map where only ACCESS_COARSE_LOCATION is true still
    // sends. An empty map counts as denied, because any returns false.
    val ok = granted.values.any { it }
    if (ok) {
        scope.launch {
            // Cleared before sending, so the wait for permission ends as the send begins.
            locating.value = false
            sosScreenSendSos(
                context, sending, mobile, fix, address,
                showNoLocationConfirm, sosPrefs, onRequireLogin, sent,
                histLoading, histHasMore, histLoadMoreError, history,
                histPage, histError, histEverLoaded,
            )
        }
    } else {
        locating.value = false
        // Nothing is sent after a denial, so the user has to tap again.
        toast(context, "未授权定位权限，无法附带位置发送求救")
    }
}

// Validates the contact number and the location permission, then starts sending.
private fun sosScreenOnSosClick(
    context: Context,
    permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    scope: CoroutineScope,
    sending: MutableState<Boolean>,
    mobile: MutableState<String>,
    locating: MutableState<Boolean>,
    fix: MutableState<LocationFix>,
    address: MutableState<String>,
    showNoLocationConfirm: MutableState<Boolean>,
    sosPrefs: SharedPreferences,
    onRequireLogin: () -> Unit,
    sent: MutableState<Boolean>,
    histLoading: MutableState<Boolean>,
    histHasMore: MutableState<Boolean>,
    histLoadMoreError: MutableState<Boolean>,
    history: MutableState<List<SosRecord>>,
    histPage: MutableIntState,
    histError: MutableState<Boolean>,
    histEverLoaded: MutableState<Boolean>,
) {
    // Ignores repeat taps while a send is still running.
    if (sending.value) return
    val phone = mobile.value
    if (phone.isBlank()) { toast(context, "请输入紧急联系人手机号"); return }
    // Blank is checked first so an empty field gets its own message. "12345678901" fails here
    // because its second digit is 2.
    if (!phone.matches(SOS_MOBILE_REGEX)) { toast(context, "请输入正确的手机号码"); return }
    if (!Locator.hasPermission(context)) {
        // Only the permission result handler clears this flag.
        locating.value = true
        permLauncher.launch(arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION))
        // Returns without sending, because the send resumes from the permission callback.
        return
    }
    scope.launch {
        sosScreenSendSos(context, sending, mobile, fix, address, showNoLocationConfirm, sosPrefs, onRequireLogin, sent, histLoading, histHasMore, histLoadMoreError, history, histPage, histError, histEverLoaded)
    }
}
