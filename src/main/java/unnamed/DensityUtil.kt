package unnamed

import android.content.Context
import android.content.res.Resources

/**
 * Screen sizes in pixels.
 */
object DensityUtil {

    fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
