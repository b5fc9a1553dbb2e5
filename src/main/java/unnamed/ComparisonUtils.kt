package unnamed

object ComparisonUtils {
    /**
     * Compares 2 comparables allowing them to be null, where a null value is considered before actual values.
     */
    @JvmStatic
    fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
        // This also covers both values being null, which compare as equal.
        if (a === b) {
            return 0
        } else if (a == null) {
            return -1
        } else if (b == null) {
            return 1
        } else {
            // Throws ClassCastException when a and b are not comparable with each other.
            @Suppress("UNCHECKED_CAST")
            return (a as Comparable<Any>).compareTo(b)
        }
    }
}
