/*
 * Adds or removes one clock-in id in the shared selection, and moves the map center to the
 * clock-in only when it is being added.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.ClockInItem

private class ToggleClockInSelectionCopy(
    private val selected: Boolean,
    private val item: ClockInItem,
    private val selectedIds: MutableState<Set<Long>>,
    private val centerLat: MutableState<Double>,
    private val centerLon: MutableState<Double>,
) : () -> Unit {
    override fun invoke() {
        // Removing an absent id or adding one already present leaves the contents the same, but a
        // new set is still assigned.
        selectedIds.value = if (selected) selectedIds.value - item.id else selectedIds.value + item.id
        // Only a selection moves centerLat and centerLon to the item's latitude and longitude.
        if (!selected) {
            centerLat.value = item.latitude
            centerLon.value = item.longitude
        }
    }
}
