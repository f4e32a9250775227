/*
 * Draws the customer-service entry card in a lazy list from the current service info state.
 */
package com.caldavia.sucha.ui.im

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.im.ImCustomerService

internal class KefuEntryItem(
    private val onOpenKefu: () -> Unit,
    private val csInfo: MutableState<ImCustomerService?>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(it: LazyItemScope) {
        // Reading the state value here makes this composable recompose when the info loads or
        // changes.
        val cs = csInfo.value
        // Null info or a blank display name falls back to a fixed label.
        val name = cs?.displayName?.takeIf { s -> s.isNotBlank() } ?: "在线客服"
        val avatar = cs?.avatar.orEmpty()
        KefuEntryCard(
            name,
            avatar,
            cs?.isOnline,
            onOpenKefu,
        )
    }
}
