/*
 * Starts an SOS send by passing every screen state holder to doSend unchanged, with two 0.0 values
 * added as its last arguments.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun sendSos(
    sending: MutableState<Boolean>,
    mobile: MutableState<String>,
    prefs: SharedPreferences,
    context: Context,
    onRequireLogin: () -> Unit,
    sent: MutableState<Boolean>,
    historyLoading: MutableState<Boolean>,
    historyHasMore: MutableState<Boolean>,
    historyLoadMoreFailed: MutableState<Boolean>,
    history: MutableState<List<SosRecord>>,
    historyPage: MutableIntState,
    historyUnavailable: MutableState<Boolean>,
    historyLoaded: MutableState<Boolean>,
) {
    // The state holders are shared references, so any changes doSend makes show up directly in the
    // caller's state.
    doSend(sending, mobile, prefs, context, onRequireLogin, sent, historyLoading, historyHasMore, historyLoadMoreFailed, history, historyPage, historyUnavailable, historyLoaded, 0.0, 0.0)
}
