package unnamed

/**
 * A failed tag load becomes Reset, leaving the receipt state unchanged.
 */
object ToErrorAction2 : lq2<Throwable, UiEvent> {
    override fun apply(value: Throwable): UiEvent = UiEvent.Reset()
}
