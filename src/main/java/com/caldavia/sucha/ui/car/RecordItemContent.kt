/*
 * Renders one lazy-list row. The index picks a CarOrderRecord, its menuId is looked up in
 * vm.typeNames, and RecordCard draws the row with both callbacks.
 */
package com.caldavia.sucha.ui.car

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.caldavia.sucha.core.net.CarOrderRecord

internal class RecordItemContent(
    private val items: List<CarOrderRecord>,
    private val vm: RecordsViewModel,
    private val onOpenReport: (CarOrderRecord, String?) -> Unit,
    private val context: Context,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val r = items[index]
        // An unknown menuId gives an empty name, as does an empty map after a failed asset read.
        val typeName = vm.typeNames[r.menuId].orEmpty()
        // Keyed on context, so the same callback instance survives recomposition.
        val onContact = remember(context) { ContactServiceClick(context) }
        RecordCard(r, typeName, onOpenReport, onContact)
    }
}
