/*
 * Bundles the refund form's state holders, scope and view model into a no-argument function
 * object, so calling it forwards them all to onRefundSubmitClick.
 */
package com.caldavia.sucha.ui.mine

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class RefundActionCallback(
    val context: Context,
    val scope: CoroutineScope,
    val name: MutableState<String>,
    val phone: MutableState<String>,
    val amount: MutableState<String>,
    val reason: MutableState<String>,
    val picUrl: MutableState<String>,
    val busy: MutableState<Boolean>,
    val model: RefundViewModel,
) : () -> Unit {
    override fun invoke() {
        // Because the fields are MutableState holders and not strings, each call reads the form
        // values current at that moment.
        onRefundSubmitClick(context, scope, name, phone, amount, reason, picUrl, busy, model)
    }
}
