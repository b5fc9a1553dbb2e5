package unnamed

/**
 * Holds the listener type that is told the key of an error.
 */
class ErrorReporter {
    interface OnErrorListener {
        fun onError(errorKey: String?)
    }
}
