/*
 * Both methods throw RuntimeException whenever called; initialize returns Nothing, so its callers
 * never continue past it.
 */
package unnamed

import android.content.Context
import kotlin.jvm.JvmStatic

object PlaceholderStubs {
    @JvmStatic fun initialize(context: Context): Nothing {
        throw RuntimeException("Not Implemented Exception!")
    }

    @JvmStatic fun release() {
        throw RuntimeException("Not Implemented Exception!")
    }
}
