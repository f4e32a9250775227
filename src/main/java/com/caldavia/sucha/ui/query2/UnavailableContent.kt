/*
 * Renders a card inside a lazy list item stating that the query endpoint is unavailable, with
 * fixed title, message and suggestion texts, plus a retry that calls submit over the shared form,
 * loading, error and result states. Unlike the error item, it reads no state itself, so its text
 * stays the same.
 */
package com.caldavia.sucha.ui.query2

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.DefaulterResult
import kotlinx.coroutines.CoroutineScope

private class UnavailableContent(
    private val onRequireLogin: () -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val keywordState: MutableState<String>,
    private val numberState: MutableState<String>,
    private val legalState: MutableState<Boolean>,
    private val unavailableState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String>,
    private val submittedState: MutableState<Boolean>,
    private val resultState: MutableState<DefaulterResult?>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope) {
        // The constructor order here matches submit's positional order, so the fields pass through
        // one to one.
        val onRetry: () -> Unit = {
            submit(
                onRequireLogin, context, scope, loadingState, keywordState,
                numberState, legalState, unavailableState, errorMessageState,
                submittedState, resultState
            )
        }
        // The texts are literals and are not taken from resources or state.
        Q2UnavailableCard(
            title = "失信人查询接口暂不可用",
            message = "后端（api.service.example）暂未提供失信人查询接口，实测 POST /api/free/defaulter_search 返回 404。",
            suggestion = "实测：defaulter_search / defaulter_history / getDefaulterConfig 均 404；Swagger /v3/api-docs 无 defaulter 路径。接口上线后本页自动可用。",
            onRetry = onRetry
        )
    }
}
