package com.caldavia.sucha.ui.query

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.loc.AddressResolver
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.core.share.LocateShare
import com.caldavia.sucha.ui.common.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 紧急联系人手机号的持久化键；大陆手机号格式
private const val KEY_MOBILE = "last_mobile"
/**
 * Eleven digits: a 1, then a digit from 3 to 9, then nine more.
 */
private val CN_MOBILE = Regex("^1[3-9]\\d{9}$")

/** 直发 SOS 短信：校验并保存手机号，尚无定位时补一次定位与地址反查；发送失败则把短信内容复制到剪贴板。 */
fun sendSmsSos(
    context: Context, prefs: SharedPreferences, scope: CoroutineScope,
    mobileText: MutableState<String>, resolvedFix: MutableState<LocationFix?>,
    resolvedAddress: MutableState<String>,
) {
    if (!CN_MOBILE.matches(mobileText.value)) {
        context.toast(if (mobileText.value.isBlank()) "请输入紧急联系人手机号" else "请输入正确的手机号码")
        return
    }
    // The number is saved before sending, so it persists even if sending fails.
    prefs.edit().putString(KEY_MOBILE, mobileText.value).apply()
    scope.launch {
        var fix = resolvedFix.value
        // Reuses an existing fix without refreshing it, and only locates when permission is
        // already granted.
        if (fix == null && Locator.hasPermission(context)) {
            fix = runCatching { Locator.currentFix(context) }.getOrNull()
            // A failed address lookup leaves an empty address but still keeps the fix, so
            // coordinates are still sent.
            fix?.let { resolvedFix.value = it; resolvedAddress.value = runCatching { AddressResolver.resolve(context, it) }.getOrNull().orEmpty() }
        }
        val loc = fix?.location
        val content = smsSosText(resolvedAddress, loc?.latitude, loc?.longitude)
        val result = LocateShare.sendSms(context, mobileText.value, content)
        context.toast(result.message)
        // On a failed send, the text goes to the clipboard for manual pasting.
        if (!result.ok) {
            runCatching {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("SOS 求救", content))
            }
            context.toast("短信内容已复制，请粘贴发送")
        }
    }
}

/** 发送 SOS：校验手机号，尚无定位时补一次定位与地址；仍无定位则弹无定位对话框，否则交由 doSend 发送。 */
suspend fun sendSos(
    context: Context,
    sosSending: MutableState<Boolean>,
    knownMobile: MutableState<String>,
    resolvedFix: MutableState<LocationFix?>,
    resolvedAddress: MutableState<String>,
    showNoLocationDialog: MutableState<Boolean>,
    prefs: SharedPreferences,
    onResetLogger: () -> Unit,
    sosCountdown: MutableState<Boolean>,
    showSosConfirm: MutableState<Boolean>,
    sosFailed: MutableState<Boolean>,
    sosRecording: MutableState<Boolean>,
    sosHistory: MutableState<List<SosRecord>>,
    sosRecordSeq: MutableIntState,
    showAdvancedSos: MutableState<Boolean>,
    sosDone: MutableState<Boolean>,
) {
    // Ignores repeat taps while a send is still in progress.
    if (sosSending.value) return
    if (!CN_MOBILE.matches(knownMobile.value)) {
        context.toast(if (knownMobile.value.isBlank()) "请输入紧急联系人手机号" else "请输入正确的手机号码")
        return
    }
    var fix = resolvedFix.value
    if (fix == null && Locator.hasPermission(context)) {
        // 尚无定位时补一次定位；仍无定位则弹无定位对话框
        fix = runCatching { Locator.currentFix(context) }.getOrNull()
        fix?.let {
            resolvedFix.value = it
            resolvedAddress.value = runCatching { AddressResolver.resolve(context, it) }.getOrNull().orEmpty()
        }
    }
    // Without coordinates doSend is never reached; the no-location dialog is shown instead, unlike
    // the SMS path, which sends anyway.
    val loc = fix?.location ?: run { showNoLocationDialog.value = true; return }
    doSend(sosSending, knownMobile, prefs, context, onResetLogger, sosCountdown,
        showSosConfirm, sosFailed, sosRecording, sosHistory, sosRecordSeq, showAdvancedSos, sosDone,
        loc.latitude, loc.longitude)
}
