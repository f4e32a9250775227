package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.MallOrderItem
import com.caldavia.sucha.core.net.UserAddressItem
import com.caldavia.sucha.ui.tech.cutCornerShape

// Bordered, clickable order button; the primary variant uses the brand brush and white text.
@Composable
private fun OrderAction(text: String, primary: Boolean = false, onClick: () -> Unit) {
    val shape = cutCornerShape(8.dp, 3.dp)
    // Clip comes before background and clickable, so the fill and the touch ripple follow the cut
    // corners, and border reuses the same shape. Padding comes last, so it only insets the label
    // within the fixed 32dp height.
    Box(Modifier.height(32.dp).clip(shape).background(if (primary) brandBrush else glassFieldBrush).border(1.dp, if (primary) Color(0x800A84FF) else Color(0x2E0A84FF), shape).clickable { onClick() }.padding(horizontal = 14.dp), contentAlignment = Alignment.Center) { Text(text, color = if (primary) Color.White else SBCyan, fontSize = 12.sp, fontWeight = if (primary) FontWeight.SemiBold else FontWeight.Medium, lineHeight = 17.sp) }
}

// State accessors used by the address and order screens.
internal fun addressScreenAddresses(addressState: State<List<UserAddressItem>>): List<UserAddressItem> {
   // Reading .value during composition subscribes the caller, so it recomposes whenever the list
   // is replaced.
   return addressState.value
}

internal fun setAddressScreenSelected(selectedAddress: MutableState<UserAddressItem?>, it: UserAddressItem) {
   selectedAddress.value = it
   return Unit
}

private fun setAddressFormName(name: MutableState<String>, it: String) {
   name.value = it
   return Unit
}

private fun setAddressFormContact(contact: MutableState<String>, it: String) {
   contact.value = it
   return Unit
}

private fun setAddressFormPhone(phone: MutableState<String>, it: String) {
   phone.value = it
   return Unit
}

private fun setAddressFormDetail(detail: MutableState<String>, it: String) {
   detail.value = it
   return Unit
}

/**
 * Null means no address has been chosen yet.
 */
internal fun createOrderSelectedAddress(selectedAddress: State<UserAddressItem?>): UserAddressItem? {
   return selectedAddress.value
}

/**
 * This setter only writes a non-null time, so it never clears the pickup time back to null.
 */
internal fun setCreateOrderPickupTime(pickupTime: MutableState<String?>, it: String) {
   pickupTime.value = it
   return Unit
}

private fun orderListOrders(orderState: State<List<MallOrderItem>>): List<MallOrderItem> {
   return orderState.value
}
