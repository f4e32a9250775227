/*
 * Keeps a coroutine scope, mutable state, order detail, context, view model, id and text. Each
 * invoke passes them unchanged, in that order, to orderDetailScreenLambda12.
 */
package com.caldavia.sucha.ui.mall2

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.Mall2OrderDetail
import kotlinx.coroutines.CoroutineScope

internal class OrderDetailScreenLambda12(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val detail: Mall2OrderDetail,
    private val context: Context,
    private val model: Mall2OrderDetailViewModel,
    private val id: Long,
    private val text: String,
) : Function0<Unit> {
    override fun invoke() {
        orderDetailScreenLambda12(scope, state, detail, context, model, id, text)
    }
}
