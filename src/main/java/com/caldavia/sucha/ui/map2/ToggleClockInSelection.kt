/*
 * Flips one clock-in's membership in the selected-id set and, when selecting, recenters the map
 * state on that clock-in's coordinates.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem

private class ToggleClockInSelection(
    private val selected: Boolean,
    private val item: ClockInItem,
    private val selectedIds: MutableState<Set<Long>>,
    private val centerLat: MutableState<Double>,
    private val centerLon: MutableState<Double>,
) : () -> Unit {
    override fun invoke() {
        // The selected flag is fixed at construction, so every call repeats the same add or
        // remove, each time assigning a new set.
        selectedIds.value = if (selected) selectedIds.value - item.id else selectedIds.value + item.id
        // Deselecting leaves the map center where it was.
        if (!selected) {
            centerLat.value = item.latitude
            centerLon.value = item.longitude
        }
    }
}
