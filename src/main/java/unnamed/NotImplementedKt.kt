/*
 * Placeholder whose call always throws a RuntimeException.
 */
package unnamed

import android.content.Context

fun notImplemented(context: Context) {
    throw RuntimeException("Not Implemented Exception!")
}
