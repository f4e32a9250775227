/*
 * Zero-argument callback that passes its order to vm.action with "confirm" and a
 * ConfirmActionToast on the same context for messages.
 */
package com.caldavia.sucha.ui.mall

import android.content.Context

import com.caldavia.sucha.core.net.MallOrderItem

internal class ConfirmOrderAction(
    private val vm: OrderListViewModel, private val order: MallOrderItem, private val context: Context
) : () -> Unit { override fun invoke() { vm.action(order, "confirm", ConfirmActionToast(context)) } }
