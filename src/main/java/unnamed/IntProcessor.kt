/*
 * Declares one int-to-int operation with optional transition options, which may throw
 * UnsupportedOperationException.
 */
package unnamed

interface IntProcessor {
    @Throws(UnsupportedOperationException::class)
    fun process(value: Int, options: TransitionOptions?): Int
}
