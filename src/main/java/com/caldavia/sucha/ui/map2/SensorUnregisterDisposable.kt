/*
 * Ends a compass effect by unregistering the listener when Compose disposes it, so sensor events
 * stop reaching the azimuth state.
 */
package com.caldavia.sucha.ui.map2

import android.hardware.SensorManager
import androidx.compose.runtime.DisposableEffectResult

internal class SensorUnregisterDisposable(
    private val sensorManager: SensorManager,
    private val listener: CompassSensorListener,
) : DisposableEffectResult {
    override fun dispose() {
        sensorManager.unregisterListener(listener)
    }
}
