/*
 * Shows the stored error message in an error card inside a lazy list item, with a retry that calls
 * submit again over the same shared states. The receiver of the implemented LazyItemScope
 * extension type arrives as the invoke parameter.
 */
package com.caldavia.sucha.ui.query2

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.DefaulterResult
import kotlinx.coroutines.CoroutineScope

private class ErrorContent(
    private val onRequireLogin: () -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val errorMessageState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val keywordState: MutableState<String>,
    private val numberState: MutableState<String>,
    private val legalState: MutableState<Boolean>,
    private val unavailableState: MutableState<Boolean>,
    private val submittedState: MutableState<Boolean>,
    private val resultState: MutableState<DefaulterResult?>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope) {
        val message = errorMessageState.value
        // Arguments go to submit by position in its own order, which differs from this
        // constructor's, so errorMessageState is passed ninth here.
        val onRetry: () -> Unit = {
            submit(
                onRequireLogin, context, scope, loadingState, keywordState,
                numberState, legalState, unavailableState, errorMessageState,
                submittedState, resultState
            )
        }
        Q2ErrorCard(message = message, onRetry = onRetry)
    }
}
