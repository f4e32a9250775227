package com.caldavia.sucha.ui.query

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.caldavia.sucha.core.loc.LocationFix
import kotlinx.coroutines.CoroutineScope

// Helpers of the SOS screen: mask a phone number, write values into screen state,
// read a float from state, and forward the screen state into the on-ready action.

private fun maskMobile(mobile: String): String {
    // Separators and other non-digits are dropped before masking, so "138-1234-5678" becomes
    // "138****5678".
    val digits = mobile.filter { it.isDigit() }
    // Fewer than seven digits is too short to mask, so the input is shown as given, or a dash when
    // it is blank or only whitespace.
    if (digits.length < 7) return mobile.ifBlank { "—" }
    return digits.take(3) + "****" + digits.takeLast(4)
}

private fun setSosScreenText(state: androidx.compose.runtime.MutableState<String>, value: String) {
    state.value = value
}

private fun setLocationFixState(
    state: androidx.compose.runtime.MutableState<LocationFix?>,
    value: LocationFix?,
) {
    state.value = value
}

private fun setSosScreenMessage(state: androidx.compose.runtime.MutableState<String?>, value: String?) {
    state.value = value
}

private fun setSosRecordsState(
    state: androidx.compose.runtime.MutableState<List<SosRecord>>,
    value: List<SosRecord>,
) {
    state.value = value
}

/**
 * Writing intValue sets the primitive int directly, avoiding the boxing a MutableState<Int> would
 * need.
 */
private fun setIndexState(state: androidx.compose.runtime.MutableIntState, value: Int) {
    state.intValue = value
}

private fun sosActionButtonAlpha(state: State<Float>): Float = state.value

// Passes its arguments unchanged to the on-ready action of the screen.
internal fun sosScreenOnReady(
    scope: CoroutineScope,
    context: Context,
    state: MutableState<*>,
    state1: MutableState<*>,
    state2: MutableState<*>,
    state3: MutableState<*>,
    state4: MutableState<*>,
    state5: MutableState<*>,
    state6: MutableState<*>,
    preferences: SharedPreferences,
    function: () -> Unit,
    state7: MutableState<*>,
    state8: MutableState<*>,
    state9: MutableState<*>,
    state10: MutableState<*>,
    state11: MutableState<*>,
    state12: MutableIntState,
    state13: MutableState<*>,
    state14: MutableState<*>,
    map: Map<*, *>,
): Unit = run {
    sosScreenOnReadyAction(
        scope,
        context,
        state,
        state1,
        state2,
        state3,
        state4,
        state5,
        state6,
        preferences,
        function,
        state7,
        state8,
        state9,
        state10,
        state11,
        state12,
        state13,
        state14,
        map,
    )
}
