/*
 * Stores every argument of refundScreenContent in fields and, used as a composable function
 * object, replays them in one call when composed.
 */
package com.caldavia.sucha.ui.mine

import androidx.compose.runtime.Composable

class RefundContentLambda(
    val title: String,
    val subtitle: String?,
    val hint: String,
    val value: String,
    val unit: String?,
    val enabled: Boolean,
    val readOnly: Boolean,
    val weight: Float,
    val onChange: ((String) -> Unit)?,
    val onDone: ((String) -> Unit)?,
    val onPick: ((String) -> Unit)?,
    val onRemove: ((String) -> Unit)?,
    val onClick: (() -> Unit)?,
    val onConfirm: (() -> Unit)?,
    val onDismiss: (() -> Unit)?,
    val minLines: Int,
    val maxLines: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments pass through unchanged and in the same order; null callbacks stay null and are
        // not given defaults here.
        refundScreenContent(title, subtitle, hint, value, unit, enabled, readOnly, weight, onChange, onDone, onPick, onRemove, onClick, onConfirm, onDismiss, minLines, maxLines)
    }
}
