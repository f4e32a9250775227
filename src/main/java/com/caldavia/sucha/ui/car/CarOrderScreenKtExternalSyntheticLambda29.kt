/*
 * Wraps seventeen captured values in a no-argument function object whose invoke passes them
 * unchanged to onCarOrderAction and returns its result.
 */
package com.caldavia.sucha.ui.car

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The action, states and callback are star-projected, so their type arguments are fixed only by
 * onCarOrderAction's parameters, not here.
 */
class CarOrderScreenKtExternalSyntheticLambda29(
    val context: Context,
    val action: Function0<*>,
    val scope: CoroutineScope,
    val text: String,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val state7: MutableState<*>,
    val state8: MutableState<*>,
    val number: Int,
    val otherText: String,
    val callback: Function2<*, *, *>,
    val state9: MutableState<*>,
    val state10: MutableState<*>,
) : () -> Any? {

    // Forwards every captured value, in capture order, to the screen's handler.
    override fun invoke(): Any? {
        return onCarOrderAction(
            context, action, scope, text, state1, state2, state3, state4, state5, state6,
            state7, state8, number, otherText, callback, state9, state10
        )
    }
}
