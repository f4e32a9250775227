/*
 * Holds one record and the shared expand and position state holders, so that a row's position
 * toggle becomes a plain click callback. On each click it passes them to togglePosition, which
 * decides what to do with them.
 */
package com.caldavia.sucha.ui.authz

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * vipActive is read once when the action is built, so a later change only takes effect in a new
 * instance.
 */
internal class RequestHistoryTogglePositionAction(
    private val record: AuthzRequestRecord,
    private val vipActive: Boolean,
    private val scope: CoroutineScope,
    private val expandedId: MutableState<Long?>,
    private val position: MutableState<AuthzPosition?>,
    private val positionError: MutableState<String?>,
    private val positionAddress: MutableState<String?>,
    private val positionLoading: MutableState<Boolean>,
    private val context: Context,
    private val onRequireLogin: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The record moves to the last argument here, after the state holders, context and login
        // callback.
        togglePosition(
            vipActive,
            scope,
            expandedId,
            position,
            positionError,
            positionAddress,
            positionLoading,
            context,
            onRequireLogin,
            record,
        )
    }
}
