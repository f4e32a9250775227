/*
 * A disposable-effect result whose dispose does nothing, for effects with nothing to release.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.DisposableEffectResult

internal class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {
        // No-op.
    }
}
