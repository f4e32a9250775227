/*
 * Callback that stores the chosen image URL in shared state, so readers of that state see the new
 * preview URL.
 */
package com.caldavia.sucha.ui.im

import androidx.compose.runtime.MutableState

internal class PreviewUrlSetter(private val previewUrl: MutableState<String>) : (String) -> Unit {
    override fun invoke(url: String) {
        previewUrl.value = url
    }
}
