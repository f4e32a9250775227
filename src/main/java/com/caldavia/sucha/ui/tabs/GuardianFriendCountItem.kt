/*
 * Lazy-list section header for the guardian list, labelled with the number of located friends in
 * the shared state.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.caldavia.sucha.ui.authz.MyLocatableFriend

/**
 * 守护对象列表的分组标题项，附带人数统计。
 */
internal class GuardianFriendCountItem(
    private val locatedFriends: MutableState<List<MyLocatableFriend>?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A null list renders as "0 人", and reading the value recomposes the header when it
        // changes.
        val list = locatedFriends.value
        SectionTitleRow(
            "我的守护对象",
            "GUARDIAN LIST",
            "${list?.size ?: 0} 人"
        )
    }
}
