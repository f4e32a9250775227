/*
 * Zero-argument callback that passes its order to vm.action with "cancel" and a CancelActionToast
 * on the same context for messages.
 */
package com.caldavia.sucha.ui.mall

import android.content.Context

import com.caldavia.sucha.core.net.MallOrderItem

internal class CancelOrderAction(
    private val vm: OrderListViewModel, private val order: MallOrderItem, private val context: Context
) : () -> Unit { override fun invoke() { vm.action(order, "cancel", CancelActionToast(context)) } }
