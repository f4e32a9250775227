/*
 * Shows the location card in a lazy list item, passing it the current fix, the address, the
 * locating flag and a locate callback. Reading the three states here ties the item's recomposition
 * to them. The callback launches refreshLocation in the given scope with the same three states, so
 * the card shows whatever that call writes into them. The callback is remembered and rebuilt only
 * when the scope or context instance changes.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.caldavia.sucha.core.loc.LocationFix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SosLocationItem(
    private val scope: CoroutineScope,
    private val context: Context,
    private val fixState: MutableState<LocationFix?>,
    private val addressState: MutableState<String>,
    private val locatingState: MutableState<Boolean>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // The item is skipped only when the changed flags allow it and the composer is skipping,
        // so the card keeps its last output.
        if (`$changed` and 0x11 == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1912047488,
                    `$changed`,
                    -1,
                    "com.caldavia.sucha.ui.query.SosScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SosScreen.kt:367)"
                )
            }
            val fix = fixState.value
            val address = addressState.value
            val locating = locatingState.value
            `$composer`.startReplaceGroup(1866184132)
            // Uses 'or' rather than '||' so that both checks always run, keeping the composer's
            // slot order the same on every pass.
            val inputsChanged = `$composer`.changedInstance(scope) or `$composer`.changedInstance(context)
            val tmp0_onLocate = context
            val tmp1_onLocate = scope
            var remembered = `$composer`.rememberedValue()
            // A lambda kept after the scope or context changes would still launch in the old scope
            // with the old context.
            if (inputsChanged || remembered === Composer.Empty) {
                // Starts a new location lookup in the screen's coroutine scope.
                remembered = {
                    tmp1_onLocate.launch {
                        // Each tap starts its own coroutine, so taps made while a lookup is
                        // running start more lookups.
                        refreshLocation(tmp0_onLocate, locatingState, fixState, addressState)
                    }
                    Unit
                }
                `$composer`.updateRememberedValue(remembered)
            }
            `$composer`.endReplaceGroup()
            SosLocationCard(fix, address, locating, remembered as Function0<Unit>, `$composer`, LocationFix.`$stable`)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
