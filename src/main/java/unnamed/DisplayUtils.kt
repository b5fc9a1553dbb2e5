package unnamed

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/**
 * Density-independent pixels to pixels.
 */
class DisplayUtils {
    companion object {
        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

        @JvmStatic
        fun toPixels(context: Context, dp: Int): Float = dpToPx(context, dp.toFloat())

        /**
         * With the system's display metrics, for callers without a context.
         */
        fun dpToPx(dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()
    }
}
