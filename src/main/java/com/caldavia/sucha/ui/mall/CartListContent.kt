/*
 * Renders the cart as a scrolling list in which each entry from the items state becomes a card
 * wrapped in MallCardEnter, with selection, the shared edit flag and quantity changes routed
 * through the view model, followed by fixed bottom padding.
 */
package com.caldavia.sucha.ui.mall

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.core.net.CartItem
import com.caldavia.sucha.ui.common.toast

@Composable
internal fun CartListContent(
    items: State<List<CartItem>>,
    vm: CartViewModel,
    context: Context,
    editMode: MutableState<Boolean>,
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Reading the state here makes the list rebuild whenever the cart changes.
        val list = items.value
        // Keys must be unique, since Compose rejects duplicate keys; stable keys keep each card's
        // state with its item when entries move.
        itemsIndexed(list, key = { _, it -> it.effectiveId }) { index, item ->
            MallCardEnter(index) {
                CartItemCard(
                    item = item,
                    selected = vm.isSelected(item),
                    editMode = editMode.value,
                    onToggle = { vm.toggleSelect(item) },
                    onChangeQuantity = { qty ->
                        vm.changeQuantity(item, qty) { context.toast(it) }
                    },
                )
            }
        }
        // Bottom spacing after the last cart entry
        item {
            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}
