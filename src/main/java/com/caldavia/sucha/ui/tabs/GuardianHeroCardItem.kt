/*
 * Lazy-list item for the guardian tab that shows how many located friends the shared state holds
 * and, on tap, opens the location query route.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.caldavia.sucha.ui.authz.MyLocatableFriend

/**
 * 守护页 hero 卡片项：显示已定位的守护对象人数，点击打开位置查询（query/location）。
 */
internal class GuardianHeroCardItem(
    private val onOpenRoute: (String) -> Unit,
    private val locatedFriends: MutableState<List<MyLocatableFriend>?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading the state here recomposes this item whenever the list changes, and a null list
        // is shown as a count of 0.
        val list = locatedFriends.value
        GuardianHeroCard(
            list?.size ?: 0,
            remember(onOpenRoute) {
                { onOpenRoute("query/location?type=1") }
            }
        )
    }
}
