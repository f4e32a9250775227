/*
 * Shows a success badge that sums up a finished query: the subject searched and how many cases the
 * result holds.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.DefaulterResult

private class ResultBadgeContent(
    private val result: DefaulterResult,
    private val keywordState: MutableState<String>
) : @Composable LazyItemScope.() -> Unit {
    /**
     * For example, a blank subject with keyword "  abc " gives the subject "abc"; a subject of
     * only whitespace also counts as blank.
     */
    @Composable
    override operator fun invoke(itemScope: LazyItemScope) {
        // Falls back to the entered keyword when the result has no subject
        val subject = result.subject.ifBlank { keywordState.value.trim() }
        val count = result.cases.size
        Q2SuccessBadge(
            message = "查询完成",
            detail = "查询主体：$subject · 共 $count 条失信记录"
        )
    }
}
