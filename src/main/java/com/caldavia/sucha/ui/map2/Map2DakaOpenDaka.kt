/*
 * Wraps a no-argument callback as a function object that forwards calls.
 */
package com.caldavia.sucha.ui.map2

internal class Map2DakaOpenDaka(
    private val onOpenDaka: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpenDaka()
    }
}
