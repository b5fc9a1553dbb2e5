/*
 * Singleton error listener that ignores every reported error key.
 */
package unnamed

object NoOpErrorListener : ErrorReporter.OnErrorListener {
    override fun onError(errorKey: String?) {}
}
