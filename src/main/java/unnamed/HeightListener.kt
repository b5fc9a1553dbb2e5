/*
 * Turns pixel heights into events: each call converts the height to dp with PixelUtil and sends
 * KeyboardState(true, dp) as JSON. With a null sink, nothing is sent.
 */
package unnamed

import android.app.Activity
import io.flutter.plugin.common.EventChannel

class HeightListener(private val activity: Activity, owner: KeyboardUtilsPlugin, private val events: EventChannel.EventSink?) : (Int) -> Unit {
    override fun invoke(height: Int) {
        onHeightChanged(height)
    }

    fun onHeightChanged(newHeight: Int) {
        val keyboardState = KeyboardState(true, PixelUtil.toDp(newHeight, activity))
        events?.success(keyboardState.toJson())
    }
}
