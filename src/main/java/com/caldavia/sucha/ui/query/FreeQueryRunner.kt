package com.caldavia.sucha.ui.query

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Runs the query action with the captured state when invoked.
class FreeQueryRunner(
    private val onQueryChange: (String) -> Unit,
    private val query: MutableState<String>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val result: MutableState<List<ResultField>>,
    private val queryAction: suspend (String) -> List<ResultField>,
    private val loading: MutableState<Boolean>,
    private val onRequireLogin: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        // The state holders themselves are passed, not their values, so runFreeQuery reads
        // and writes the live query, result and loading state.
        runFreeQuery(
            onQueryChange,
            query,
            context,
            scope,
            result,
            queryAction,
            loading,
            onRequireLogin
        )
    }
}
