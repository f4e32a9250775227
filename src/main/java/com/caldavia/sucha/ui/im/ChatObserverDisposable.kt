/*
 * Cleanup for a disposable effect: when the effect leaves composition, it detaches the lifecycle
 * observer and then disconnects the chat view model.
 */
package com.caldavia.sucha.ui.im

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class ChatObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val vm: ImChatViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        vm.disconnect()
    }
}
