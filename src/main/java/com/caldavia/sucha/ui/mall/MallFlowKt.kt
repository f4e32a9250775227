package com.caldavia.sucha.ui.mall

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.UserAddressItem
import com.caldavia.sucha.ui.common.toast

private fun addressItemOf(state: MutableState<UserAddressItem?>) = state.value

private fun isAddressFlagSet(state: MutableState<Boolean>) = state.value

private fun setAddressFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Every message from save is toasted, so failures are shown while the form stays open.
 */
private fun handleAddressSave(
    model: AddressViewModel,
    editState: MutableState<UserAddressItem?>,
    context: Context,
    showAddForm: MutableState<Boolean>,
    name: String,
    tel: String,
    location: String,
    addr: String,
    isDefault: Boolean
) {
    // With no address being edited, save receives a null id; otherwise it receives the edited
    // item's id.
    val editing = addressItemOf(editState)
    model.save(
        editing?.id,
        name,
        tel,
        location,
        addr,
        isDefault
    ) { msg ->
        toast(context, msg)
        // Close the form only once the save has succeeded
        if (msg == "保存成功") setAddressFlag(showAddForm, false)
    }
}
