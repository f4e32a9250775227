/*
 * Callback that passes a message the user asks to resend to the view model's retry.
 */
package com.caldavia.sucha.ui.im

internal class RetryMessageHandler(private val vm: ImChatViewModel) : (ImUiMessage) -> Unit {
    override fun invoke(msg: ImUiMessage): Unit = vm.retry(msg)
}
