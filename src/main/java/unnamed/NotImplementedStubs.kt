/*
 * Helper whose only function ignores its context and always throws RuntimeException.
 */
package unnamed

import android.content.Context
import kotlin.jvm.JvmStatic

object NotImplementedStubs {
    @JvmStatic
    fun throwNotImplemented(context: Context) {
        throw RuntimeException("Not Implemented Exception!")
    }
}
