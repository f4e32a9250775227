/*
 * Holds the loan calculator's context, coroutine scope and screen states in a no-argument callable
 * that forwards them to LoanCalculatorScreenClick.onInvoke.
 */
package com.caldavia.sucha.ui.tools

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.LoanResult
import kotlinx.coroutines.CoroutineScope

class LoanCalculatorScreenLambda3(
    private val context: Context,
    private val scope: CoroutineScope,
    private val amountState: MutableState<String>,
    private val termState: MutableState<String>,
    private val rateState: MutableState<String>,
    private val resultState: MutableState<LoanResult?>,
    private val loadingState: MutableState<Boolean>,
) : Function0<Any?> {
    /**
     * The MutableState objects are passed as references, so any value onInvoke writes into them is
     * what the screen reads.
     */
    override fun invoke(): Any? = LoanCalculatorScreenClick.onInvoke(
        context,
        scope,
        amountState,
        termState,
        rateState,
        resultState,
        loadingState,
    )
}
