/*
 * initialize never returns normally: every call throws RuntimeException, as its Nothing return
 * type states.
 */
package unnamed

import android.content.Context

object PlaceholderUtil {
    @JvmStatic
    fun initialize(context: Context): Nothing {
        throw RuntimeException("Not Implemented Exception!")
    }
}
