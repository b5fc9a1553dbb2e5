package unnamed

/**
 * Keeps the flag, though the reducer ignores Toggle's value entirely.
 */
object ToZeroAction : lq2<Boolean, UiEvent.Toggle> {
    override fun apply(value: Boolean): UiEvent.Toggle = UiEvent.Toggle(value)
}
