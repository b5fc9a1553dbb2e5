/*
 * Attaches the second throwable to the first as a suppressed exception.
 */
package unnamed

 open class SuppressingThrowableHandler : ThrowableSuppressor() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
