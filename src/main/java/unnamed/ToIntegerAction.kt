package unnamed

/**
 * Wraps the count; the reducer stores it as level, the result code.
 */
object ToIntegerAction : lq2<Int, UiEvent.ShowCount> {
    override fun apply(value: Int): UiEvent.ShowCount = UiEvent.ShowCount(value)
}
