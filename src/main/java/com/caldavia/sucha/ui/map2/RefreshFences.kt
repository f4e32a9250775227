/*
 * Reloads the fence list by handing the same list, selection and error state holders, unchanged,
 * to loadFences.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.FenceItem

suspend fun refreshFences(
    fences: MutableState<List<FenceItem>>,
    selectedId: MutableState<Long>,
    selectedName: MutableState<String>,
    error: MutableState<String>
) {
    loadFences(fences, selectedId, selectedName, error)
}
