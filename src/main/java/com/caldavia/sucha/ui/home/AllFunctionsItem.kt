/*
 * Renders one lazy-list entry as a full-width card: the instance holds the entries and route
 * callback, and invoking it with an index passes that entry and the callback to
 * AllFunctionsCardContent.
 */
package com.caldavia.sucha.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.caldavia.sucha.ui.common.SuchaCard

class AllFunctionsItem(
    private val items: List<FnItem>,
    private val onOpenRoute: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, it: Int) {
        // The index must lie within items, or List.get throws IndexOutOfBoundsException.
        val f = items[it]
            SuchaCard(
                modifier = Modifier
                    .fillMaxWidth(),
                content = { AllFunctionsCardContent(onOpenRoute, f) },
            )
    }

}
