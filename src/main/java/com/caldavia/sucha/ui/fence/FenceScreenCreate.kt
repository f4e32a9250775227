/*
 * Finds a location fix for a new fence, reusing the stored one or asking Locator, then submits the
 * create or toasts a failure.
 */
package com.caldavia.sucha.ui.fence

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.loc.Locator
import com.caldavia.sucha.ui.common.toast

internal suspend fun fenceScreenCreate(
    context: Context,
    createFix: MutableState<LocationFix?>,
    vm: FenceViewModel,
    name: MutableState<String>,
    radius: MutableState<Int>,
    showCreate: MutableState<Boolean>,
) {
    // An exception from Locator.currentFix counts as no fix.
    val fix = createFix.value ?: runCatching { Locator.currentFix(context) }.getOrNull()
    if (fix == null) {
        // Locator's last status text is shown when present.
        toast(context, Locator.lastStatusText ?: "定位失败，请开启定位权限")
    } else {
        // Storing the fix lets a later attempt skip the location request.
        createFix.value = fix
        submitCreate(vm, name, radius, context, showCreate, fix)
    }
}
