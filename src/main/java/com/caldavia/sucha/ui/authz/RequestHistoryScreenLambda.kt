/*
 * Wraps one history row's values and callbacks so they can be called through a generic
 * two-argument function. The call forwards them in a set order to the row composable, with the
 * composer and flags last.
 */
package com.caldavia.sucha.ui.authz

import androidx.compose.runtime.Composer

class RequestHistoryScreenLambda(
    val record: AuthzRequestRecord,
    val nowMs: Long,
    val refreshing: Boolean,
    val vipActive: Boolean,
    val position: AuthzPosition?,
    val positionLoading: Boolean,
    val positionError: String?,
    val positionAddress: String?,
    val onToggle: () -> Unit,
    val onCopy: () -> Unit,
    val onCancel: () -> Unit,
    val onRequireLogin: () -> Unit,
    val content: (Double, Double) -> Unit,
    val selectedType: Int,
    val index: Int,
) : (Any?, Any?) -> Any? {
    /**
     * p1 must be a Composer and p2 an Int; any other type throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The result of the row call is returned unchanged as Any?.
        return RequestHistoryItem(
            record,
            nowMs,
            refreshing,
            vipActive,
            position,
            positionLoading,
            positionError,
            positionAddress,
            onToggle,
            onCopy,
            onCancel,
            onRequireLogin,
            content,
            selectedType,
            index,
            p1 as Composer,
            p2 as Int,
        )
    }
}
