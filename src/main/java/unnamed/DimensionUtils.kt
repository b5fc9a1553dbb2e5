package unnamed

import android.content.res.Resources

object DimensionUtils {
    /** dp to pixels by the display density. */
    fun px(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)
}
