/*
 * Flags a shake when the change in acceleration magnitude between samples, summed with 0.9 decay,
 * exceeds 15.
 */
package unnamed

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeDetector : SensorEventListener {

    /**
     * setListener must run before the first sensor event, or the uninitialized property throws.
     */
    private lateinit var mShakeListener: OnShakeListener
    private var lastMagnitude = SensorManager.GRAVITY_EARTH
    private var filteredAcceleration = 0f

    fun setListener(listener: OnShakeListener) {
        this.mShakeListener = listener
    }

    override fun onSensorChanged(se: SensorEvent) {
        val x = se.values[0]
        val y = se.values[1]
        val z = se.values[2]

        // Example: the magnitude rises from 9.8 to 30, giving a delta of 20.2; starting from a
        // filtered value of 0, that exceeds 15 and fires.
        val lastMag = lastMagnitude
        lastMagnitude = sqrt((x * x + y * y + z * z).toDouble()).toFloat()
        val delta = lastMagnitude - lastMag

        /** perform high-pass filtering */
        filteredAcceleration = filteredAcceleration * 0.9f + delta

        /** check for shake movement  */
        if (filteredAcceleration > 15) {
            mShakeListener.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        /** empty */
    }


    interface OnShakeListener {
        fun onShake()
    }
}
