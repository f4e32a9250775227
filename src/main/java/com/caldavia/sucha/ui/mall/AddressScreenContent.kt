/*
 * Shows saved addresses as a lazy list of animated cards. A tap in select mode stores the address
 * in MallDraft.addressFlow and then calls onBack, while edit sets the shared editing and showForm
 * states for the caller.
 */
package com.caldavia.sucha.ui.mall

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

import com.caldavia.sucha.core.net.UserAddressItem

@Composable
fun AddressScreenContent(
    listState: State<List<UserAddressItem>>,
    selectMode: Boolean,
    onBack: () -> Unit,
    editing: MutableState<UserAddressItem?>,
    showForm: MutableState<Boolean>,
) {
    LazyColumn(Modifier.fillMaxSize()) {
        val addresses = listState.value
        // Keys use each address id, so ids must be unique within the list.
        itemsIndexed(addresses, key = { _, a -> a.id }) { idx, a ->
            MallCardEnter(idx) {
                AddressCard(
                    a,
                    onClick = { if (selectMode) { MallDraft.addressFlow.value = a; onBack() } },
                    onEdit = { editing.value = a; showForm.value = true },
                )
            }
        }
        // Adds 160dp of scroll room after the last card, even when the list is empty.
        item { Spacer(Modifier.height(160.dp)) }
    }
}
