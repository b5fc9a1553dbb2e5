/*
 * Closes a nullable resource and, when an exception is already pending, adds any close failure to
 * it as suppressed instead of replacing it.
 */
package unnamed

import java.io.Closeable

@PublishedApi
internal fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
