/*
 * Binds the full argument list of handleLocationClick into a function with no arguments, so a
 * click handler can run it later. The context, view, focus manager, coroutine scope and state
 * holders are all captured when the object is built.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields are shared references. Any writes that handleLocationClick makes to them
 * reach every reader of those same states.
 */
internal class LocationScreensContextLambda(
    private val context: Context,
    private val input: String,
    private val regex: Regex,
    private val label: String,
    private val limit: Int,
    private val enabled: Boolean,
    private val scope: CoroutineScope,
    private val textState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val focusManager: FocusManager,
    private val view: View,
    private val resultState: MutableState<String>,
    private val messageState: MutableState<String?>,
    private val countState: MutableState<Int>,
    private val onAction: () -> Unit,
    private val onAlternateAction: () -> Unit,
    private val statusState: MutableState<String?>,
    private val onComplete: () -> Unit,
) : Function0<Unit> {
    /**
     * The input string is fixed when the object is built. Newer text only takes effect through a
     * new instance.
     */
    override fun invoke(): Unit = handleLocationClick(context, input, regex, label, limit, enabled, scope, textState, errorState, focusManager, view, resultState, messageState, countState, onAction, onAlternateAction, statusState, onComplete)
}
