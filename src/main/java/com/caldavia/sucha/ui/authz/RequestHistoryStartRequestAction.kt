/*
 * Starts a new request of the same type as a given record.
 */
package com.caldavia.sucha.ui.authz

internal class RequestHistoryStartRequestAction(
    private val onStartRequest: ((Int) -> Unit)?,
    private val record: AuthzRequestRecord,
) : () -> Unit {
    override fun invoke() {
        // A null callback makes the click do nothing.
        onStartRequest?.invoke(record.requestType)
    }
}
