package unnamed

/**
 * Taps on the top-charge contacts strip, by row position.
 */
interface FastChargeItemListener {
    /**
     * A history, own-number or contact row was tapped.
     */
    fun onItemClick(candidate_position: Int)

    /**
     * The new-contact row (type 4) was tapped.
     */
    fun onExtraItemClick(candidate_position: Int)

    /**
     * A history row was long-pressed, to remove it from the strip.
     */
    fun onDeleteRequest(candidate_position: Int)
}
