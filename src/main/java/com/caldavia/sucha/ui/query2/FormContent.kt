/*
 * Binds the query form card to shared mutable states inside a lazy list item: each field shows its
 * state's current value and writes edits straight back, and submitting hands every state to
 * submit. The error and unavailable items in this package call submit with the same argument list,
 * so their retries act on the same kinds of state the form fills.
 */
package com.caldavia.sucha.ui.query2

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.DefaulterResult
import kotlinx.coroutines.CoroutineScope

private class FormContent(
    private val onRequireLogin: () -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val keywordState: MutableState<String>,
    private val numberState: MutableState<String>,
    private val legalState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val unavailableState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String>,
    private val submittedState: MutableState<Boolean>,
    private val resultState: MutableState<DefaulterResult?>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope) {
        // Each .value is read during composition, so any change to a field's state recomposes the
        // card with the new value.
        val keyword = keywordState.value
        val keywordChange: (String) -> Unit = { keywordState.value = it }
        val number = numberState.value
        val numberChange: (String) -> Unit = { numberState.value = it }
        val legal = legalState.value
        val legalChange: (Boolean) -> Unit = { legalState.value = it }
        val loading = loadingState.value
        // Arguments are passed in submit's positional order, not this constructor's; loadingState
        // goes fourth there.
        val onSubmit: () -> Unit = {
            submit(
                onRequireLogin, context, scope, loadingState, keywordState,
                numberState, legalState, unavailableState, errorMessageState,
                submittedState, resultState
            )
        }
        DefaulterFormCard(
            keyword = keyword, keywordChange = keywordChange,
            number = number, numberChange = numberChange,
            legal = legal, legalChange = legalChange,
            loading = loading, onSubmit = onSubmit
        )
    }
}
