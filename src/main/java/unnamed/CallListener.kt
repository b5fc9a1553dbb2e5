package unnamed

interface CallListener {
    /**
     * Called when a call starts, with a time value in milliseconds.
     */
    fun <T> onCallStarted(call: lp2<T>, timeMillis: Long)
}
