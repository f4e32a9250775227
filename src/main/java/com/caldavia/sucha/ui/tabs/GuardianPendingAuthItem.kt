/*
 * Lazy-list item for the guardian tab that shows the pending authorization count and opens the
 * authorization list route when tapped.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.caldavia.sucha.ui.authz.AuthzEntry
import com.caldavia.sucha.ui.authz.AuthzRoute

/** 待处理授权提示卡片项：显示待处理数量，点击打开授权列表。 */
internal class GuardianPendingAuthItem(
    private val onOpenRoute: (String) -> Unit,
    private val pendingAuthz: State<List<AuthzEntry>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val count = pendingAuthz.value.size
        // The click lambda is remembered per onOpenRoute, so recompositions caused by count
        // changes reuse the same callback instance.
        GuardianPendingAuthCard(
            count,
            remember(onOpenRoute) {
                { onOpenRoute(AuthzRoute.list(0)) }
            }
        )
    }
}
