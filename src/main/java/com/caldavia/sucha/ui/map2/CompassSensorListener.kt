/*
 * Turns compass sensor events into a heading in degrees and writes it into a Compose float state.
 * Rotation-vector events pass through a rotation matrix and then orientation angles.
 * Orientation-sensor events already carry the azimuth. The two caller-supplied arrays are reused
 * as scratch buffers on every event.
 */
package com.caldavia.sucha.ui.map2

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.MutableFloatState

internal class CompassSensorListener(
    private val rotationMatrix: FloatArray,
    private val orientation: FloatArray,
    private val azimuthState: MutableFloatState,
) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                SensorManager.getOrientation(rotationMatrix, orientation)
                // Adding 360 and taking the remainder maps -180..180 into 0..360, so -90 becomes
                // 270.
                val azimuth = (Math.toDegrees(orientation[0].toDouble()).toFloat() + 360f) % 360f
                azimuthState.floatValue = azimuth
            }

            Sensor.TYPE_ORIENTATION -> {
                azimuthState.floatValue = (event.values[0] + 360f) % 360f
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
