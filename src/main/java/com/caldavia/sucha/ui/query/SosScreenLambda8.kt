/*
 * Acts as a one-argument callback that takes a nullable result map and hands it to
 * handleSosResults, called as an extension on the held coroutine scope. Each call passes the
 * context, all held states, the preferences and onDone, so what happens with a result is decided
 * there.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.loc.LocationFix
import kotlinx.coroutines.CoroutineScope

class SosScreenLambda8(
    private val scope: CoroutineScope,
    private val context: Context,
    private val locatingState: MutableState<Boolean>,
    private val fixState: MutableState<LocationFix?>,
    private val addressState: MutableState<String>,
    private val mobileState: MutableState<String>,
    private val confirmState: MutableState<Boolean>,
    private val dialogState: MutableState<PhoneDialWarning>,
    private val errorState: MutableState<String?>,
    private val preferences: SharedPreferences,
    private val onDone: () -> Unit,
    private val sentState: MutableState<Boolean>,
    private val pendingState: MutableState<Boolean>,
    private val visibleState: MutableState<Boolean>,
    private val resultState: MutableState<Map<String, Any?>?>,
    private val targetState: MutableState<String?>,
    private val countState: MutableIntState,
    private val flagState: MutableState<Boolean>,
    private val lockState: MutableState<String>,
) : Function1<Map<String, Any?>?, Unit> {
    override fun invoke(p1: Map<String, Any?>?) {
        // The incoming map goes last, and a null map is passed on unchanged; the other arguments
        // keep the constructor's order, which must match handleSosResults's parameters.
        scope.handleSosResults(context, locatingState, fixState, addressState, mobileState, confirmState, dialogState, errorState, preferences, onDone, sentState, pendingState, visibleState, resultState, targetState, countState, flagState, lockState, p1)
    }
}
