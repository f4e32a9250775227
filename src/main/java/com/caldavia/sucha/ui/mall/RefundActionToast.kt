/*
 * Adapts toast into a (String) -> Unit callback bound to one stored Context.
 */
package com.caldavia.sucha.ui.mall

import android.content.Context

import com.caldavia.sucha.ui.common.toast

internal class RefundActionToast(private val context: Context) : (String) -> Unit {
    override fun invoke(msg: String) = toast(context, msg)
}
