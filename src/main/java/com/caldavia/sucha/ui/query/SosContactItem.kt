package com.caldavia.sucha.ui.query

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SosContactItem(
    private val mobileState: MutableState<String>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // Skips only when the composer allows it and the flags mark the input unchanged.
        if (`$changed` and 0x11 == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1524213033,
                    `$changed`,
                    -1,
                    "com.caldavia.sucha.ui.query.SosScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SosScreen.kt:375)"
                )
            }
            val mobile = mobileState.value
            `$composer`.startReplaceGroup(1866190316)
            val tmp1_onMobileChange = mobileState
            var remembered = `$composer`.rememberedValue()
            // The lambda has no keys, so it is built once and keeps writing to the mobileState it
            // first captured. Example: "+86 138-0013-8000" gives the digits "8613800138000", which
            // are cut to "13800138000". With a leading '+', the cut keeps the last digits, so the
            // country prefix is dropped.
            if (remembered === Composer.Empty) {
                // Keeps only the digits of the input, at most 11 of them.
                remembered = { input: String ->
                    val digits = input.filter { it.isDigit() }
                    tmp1_onMobileChange.value =
                        if (input.trimStart().startsWith("+")) digits.takeLast(11) else digits.take(11)
                }
                `$composer`.updateRememberedValue(remembered)
            }
            `$composer`.endReplaceGroup()
            SosContactCard(mobile, remembered as Function1<String, Unit>, `$composer`, 48)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
