package unnamed

/**
 * Wraps the flag; the reducer rebuilds state unchanged for Success.
 */
object ToOpenedAction : lq2<Boolean, UiEvent.Success> {
    override fun apply(value: Boolean): UiEvent.Success = UiEvent.Success(value)
}
