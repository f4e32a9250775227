/*
 * Forwards a coroutine scope, a context, shared preferences, a callback, a map, one integer state
 * and fourteen untyped mutable states to sosScreenOnReadyAction in the same order, and returns
 * Unit once that call ends.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.caldavia.sucha.core.loc.LocationFix
import kotlinx.coroutines.CoroutineScope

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
    // The arguments are positional, so their order must match sosScreenOnReadyAction's parameter
    // list; swapping two MutableState<*> arguments would still compile but would give the action
    // the wrong state.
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
