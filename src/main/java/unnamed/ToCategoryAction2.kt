package unnamed

/**
 * Wraps a terminal name; the reducer saves it as terminalName when changed.
 */
object ToCategoryAction2 : lq2<String, UiEvent.SelectTerminal> {
    override fun apply(value: String): UiEvent.SelectTerminal = UiEvent.SelectTerminal(value)
}
