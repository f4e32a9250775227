/*
 * Shows two payment rows and keeps the chosen method in the shared payType state as a code string:
 * "1" selects Alipay and "2" marks WeChat Pay as selected. Only the Alipay row writes that state,
 * while tapping the WeChat row just shows a toast.
 */
package com.caldavia.sucha.ui.mall

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.ui.common.toast

@Composable
internal fun ColumnScope.CreateOrderPaymentContent(
	context: Context,
	payType: MutableState<String>,
) {
	val alipay = Color(0xFF7C5CFA)
	val alipaySelected = payType.value == "1"
	// Because this remember has no keys, the first lambda, bound to the first payType instance, is
	// kept across recompositions.
	PayRow(
		label = "支付宝",
		badge = "支",
		badgeColor = alipay,
		selected = alipaySelected,
		available = true,
		onClick = remember { { payType.value = "1" } },
	)
	Spacer(Modifier.height(10.dp))
	val wechat = Color(0xFF0F9D76)
	val wechatSelected = payType.value == "2"
	// The row is marked unavailable, and its lambda is rebuilt only when context changes.
	PayRow(
		label = "微信支付",
		badge = "微",
		badgeColor = wechat,
		selected = wechatSelected,
		available = false,
		onClick = remember(context) {
			{
				toast(context, "微信支付需接入微信 SDK，请用支付宝")
			}
		},
	)
}
