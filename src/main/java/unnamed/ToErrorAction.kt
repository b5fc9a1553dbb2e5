package unnamed

/**
 * Any category load error becomes Reset, which leaves the state unchanged.
 */
object ToErrorAction : lq2<Throwable, UiEvent> {
    override fun apply(value: Throwable): UiEvent = UiEvent.Reset()
}
