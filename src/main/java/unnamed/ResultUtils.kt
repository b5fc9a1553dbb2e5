package unnamed

object ResultUtils {
    /**
     * Returns the value as is when it is a success, otherwise wraps its exception in a [Failure].
     */
    @JvmStatic
    fun <T> toResult(result: Any): Any? {
        var state = result
        if (yz2.c(result)) {
            zz2.b(result)
        } else {
            // !! assumes a result that is not a success always carries an exception.
            state = Failure(yz2.b(result)!!)
        }
        return state
    }
}
