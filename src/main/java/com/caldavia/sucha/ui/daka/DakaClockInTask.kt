/*
 * Runs a clock-in as a suspend function: it reads the photo and address states once, passes them
 * with fixed coordinates to the view model, and the view model's callback clears the busy flag.
 */
package com.caldavia.sucha.ui.daka

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import com.caldavia.sucha.ui.common.toast

import kotlinx.coroutines.CoroutineScope

class DakaClockInTask(
    private val vm: DakaViewModel,
    private val gcjLat: Double,
    private val gcjLng: Double,
    private val bitmapState: MutableState<Bitmap?>,
    private val addressState: MutableState<String?>,
    private val context: Context,
    private val onOpenRecords: () -> Unit,
    private val busyState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = bitmapState.value
        val address = addressState.value
        // A null address is sent as an empty string, while the bitmap is passed as read, even when
        // it is null.
        vm.uploadAndClockIn(bitmap, gcjLat, gcjLng, address.orEmpty()) { s, z ->
            busyState.value = false
            toast(context, s)
            if (z) onOpenRecords()
        }
    }
}
