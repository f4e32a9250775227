/*
 * Flow collector that shows each emitted string as a toast in the given context, so every
 * collected value produces one toast.
 */
package com.caldavia.sucha.ui.im

import android.content.Context
import com.caldavia.sucha.ui.common.toast
import kotlinx.coroutines.flow.FlowCollector

private class KefuChatToastCollector(private val context: Context) : FlowCollector<String> {
    override suspend fun emit(value: String): Unit = toast(context, value)
}
