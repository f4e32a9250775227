/*
 * Renders the body of the login card as a Compose column, using a view model, its UI state and
 * several mutable state holders shared with the caller. A header row comes first, then a mode
 * switch that flips codeMode, then either the SMS/WeChat form or the one-key/WeChat form. Every
 * login or send action is wrapped in requireAgreement together with pendingAction and
 * showAgreementGate. The pending holder records which action started, so only that action's button
 * shows its loading spinner.
 */
package com.caldavia.sucha.ui.login

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGreen

/**
 * Body of the login main card: session header, mode switch and the active login form
 * (SMS code login or one-key login).
 */
internal class LoginMainCardContent(
    private val vm: LoginViewModel,
    private val state: State<LoginUiState>,
    private val onOpenAgreement: (Int, String) -> Unit,
    private val context: Context,
    private val phonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val codeMode: MutableState<Boolean>,
    private val toast: MutableState<LoginToastMsg?>,
    private val pending: MutableState<LoginPending>,
    private val pendingAction: MutableState<(() -> Unit)?>,
    private val showAgreementGate: MutableState<Boolean>,
) {
    /**
     * An extension on ColumnScope, so the caller must invoke it inside a Column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // The weighted spacer takes up the free width, which pins SECURE to the right edge and
        // AUTH.SESSION to the left.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("AUTH.SESSION", color = SuchaCyanDeep.copy(alpha = .6f), fontSize = 7.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.2.sp)
            Spacer(Modifier.weight(1f))
            Text("SECURE", color = SuchaGreen.copy(alpha = .8f), fontSize = 7.5.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 1.2.sp)
        }
        Spacer(Modifier.height(10.dp))
        // The switch is disabled while a request is loading, and each switch clears any shown
        // toast.
        LoginSegmentControl(codeMode.value, enabled = state.value.let { !(it.loading) }) { it -> toast.value = null; codeMode.value = it }
        Spacer(Modifier.height(18.dp))
        if (codeMode.value) {
            // Every input and action clears the toast first, and each login sets pending before
            // calling the view model. For example, if loading is true and pending is Sms, loading
            // is true and wechatLoading is false, while busy is true for the whole form.
            PhoneLoginContent(phone = state.value.phone, code = state.value.code, sending = state.value.sending, countdown = state.value.countdown, busy = state.value.loading, loading = state.value.loading && pending.value == LoginPending.Sms, wechatLoading = state.value.loading && pending.value == LoginPending.Wechat, agreed = state.value.agree, onPhoneChanged = { toast.value = null; vm.onPhoneChange(it) }, onCodeChanged = { toast.value = null; vm.onCodeChange(it) }, onSendCode = { requireAgreement(state, pendingAction, showAgreementGate) { toast.value = null; vm.sendCode() } }, onLogin = { requireAgreement(state, pendingAction, showAgreementGate) { toast.value = null; pending.value = LoginPending.Sms; vm.login() } }, onWechatLogin = { requireAgreement(state, pendingAction, showAgreementGate) { toast.value = null; pending.value = LoginPending.Wechat; vm.wechatLogin() } }, onToggleAgree = vm::toggleAgree, onOpenAgreement = onOpenAgreement)
        } else {
            // The one-key path does not set pending here; the pending holder is handed to
            // startOneKeyLoginInScope along with the permission launcher.
            OneKeyLoginContent(busy = state.value.loading, oneKeyLoading = state.value.loading && pending.value == LoginPending.OneKey, wechatLoading = state.value.loading && pending.value == LoginPending.Wechat, agreed = state.value.agree, onOneKeyLogin = { requireAgreement(state, pendingAction, showAgreementGate) { toast.value = null; startOneKeyLoginInScope(context, vm, phonePermissionLauncher, pending) } }, onWechatLogin = { requireAgreement(state, pendingAction, showAgreementGate) { toast.value = null; pending.value = LoginPending.Wechat; vm.wechatLogin() } }, onToggleAgree = vm::toggleAgree, onOpenAgreement = onOpenAgreement)
        }
    }
}
