package unnamed

/**
 * The device clock, for the dates stored with a transaction.
 */
object TimeUtils {
    /**
     * Milliseconds since the epoch.
     */
    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()
}
