/*
 * Lays out the create-order screen body as a top-aligned column of titled section cards for the
 * delivery address, the item list and the payment method, followed by a coloured HUD card. The
 * address arrives as read-only State, while payType is passed down as MutableState so the payment
 * rows can change the chosen method.
 */
package com.caldavia.sucha.ui.mall

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.core.net.UserAddressItem

@Composable
internal fun CreateOrderColumnContent(
	onOpenAddress: () -> Unit,
	address: State<UserAddressItem?>,
	context: Context,
	payType: MutableState<String>,
) {
	Column(
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
	) {
		Spacer(Modifier.height(8.dp))
		// onOpenAddress is both the right-text action and an argument to AddressContent.
		MallSectionCard(
			emoji = "",
			title = "收货地址",
			rightText = "更换",
			content = { AddressContent(onOpenAddress, address) },
			onRightClick = onOpenAddress,
		)
		Spacer(Modifier.height(12.dp))
		MallSectionCard(
			emoji = "",
			title = "商品清单",
			content = orderItemsContent,
		)
		Spacer(Modifier.height(12.dp))
		MallSectionCard(
			emoji = "",
			title = "支付方式",
			content = {
				CreateOrderPaymentContent(
					context = context,
					payType = payType,
				)
			},
		)
		Spacer(Modifier.height(12.dp))
		// The corner shape and borderRadius are both 18.dp but set separately, so changing one
		// does not change the other.
		MallHudCard(
			shape = RoundedCornerShape(18.dp),
			borderRadius = 18.dp,
			isColored = true,
			content = orderHudContent,
		)
		Spacer(Modifier.height(22.dp))
	}
}
