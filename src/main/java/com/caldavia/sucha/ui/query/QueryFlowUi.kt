/*
 * Models a query's progress as four states; all but Running carry a lambda for the follow-up
 * action.
 */
package com.caldavia.sucha.ui.query

/**
 * Because this is sealed, a when over it must cover all four cases.
 */
sealed interface QueryFlowUi {
    data class Running(val progress: Float, val stage: Int, val subtitle: String, val target: String = "") : QueryFlowUi
    data class Success(val title: String, val subtitle: String, val input: String, val actionText: String, val onAction: () -> Unit) : QueryFlowUi
    data class VipRequired(val message: String, val onOpenVip: () -> Unit) : QueryFlowUi
    data class Failure(val message: String, val onRetry: () -> Unit) : QueryFlowUi
}
