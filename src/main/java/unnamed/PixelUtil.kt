/*
 * Converts px to dp by dividing by screen density and truncating, so 300 px at density 2.0 gives
 * 150.
 */
package unnamed

import android.app.Activity

object PixelUtil {
    @JvmStatic
    fun toDp(px: Int, activity: Activity): Int {
        val displayMetrics = activity.resources.displayMetrics
        return (px / displayMetrics.density).toInt()
    }
}
