/*
 * Handles the refund submit button: a click guarded by a busy flag launches a coroutine that sends
 * the form fields to RefundViewModel.submit, whose callback clears the flag and shows the returned
 * message as a toast.
 */
package com.caldavia.sucha.ui.mine

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.caldavia.sucha.ui.common.toast

private suspend fun submitRefund(
    model: RefundViewModel,
    name: MutableState<String>,
    phone: MutableState<String>,
    amount: MutableState<String>,
    reason: MutableState<String>,
    picUrl: MutableState<String>,
    context: Context,
    busy: MutableState<Boolean>,
) {
    // Field values are read when the coroutine runs, and the single picture URL is sent as a
    // one-element list.
    model.submit(
        name.value,
        phone.value,
        amount.value,
        reason.value,
        listOf(picUrl.value),
    ) { msg, ok ->
        busy.value = false
        // The busy flag is cleared first, whatever ok says, so the button works again after either
        // result.
        toast(context, msg)
    }
}

/** The submit button: ignored while a submission runs, else marks busy and sends the form. */
internal fun onRefundSubmitClick(
    context: Context,
    scope: CoroutineScope,
    name: MutableState<String>,
    phone: MutableState<String>,
    amount: MutableState<String>,
    reason: MutableState<String>,
    picUrl: MutableState<String>,
    busy: MutableState<Boolean>,
    model: RefundViewModel,
) {
    // Checking and setting busy before launching keeps a second tap from starting a second
    // submission.
    if (busy.value) return
    busy.value = true
    scope.launch { submitRefund(model, name, phone, amount, reason, picUrl, context, busy) }
}
