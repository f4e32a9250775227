package com.caldavia.sucha.ui.map2

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Forwards a received map together with the captured scope, states and context to the handler in Map2Common.
class MapResultCallback(
    val scope: CoroutineScope,
    val loadingState: MutableState<*>,
    val errState: MutableState<*>,
    val context: Context,
    val fixState: MutableState<*>,
    val addrState: MutableState<*>
) : (Map<*, *>) -> Unit {
    override fun invoke(map: Map<*, *>) {
        // Arguments follow constructor order with the received map last. States are
        // star-projected, so their value types are not checked here.
        onMapResult(this.scope, this.loadingState, this.errState, this.context, this.fixState, this.addrState, map)
    }
}
