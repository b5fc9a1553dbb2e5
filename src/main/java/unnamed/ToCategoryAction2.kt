/*
 * Wraps a terminal string in UiEvent.SelectTerminal, passing the value through unchanged.
 */
package unnamed

import io.reactivex.functions.Function

object ToCategoryAction2 : Function<String, UiEvent.SelectTerminal> {
    override fun apply(value: String): UiEvent.SelectTerminal = UiEvent.SelectTerminal(value)
}
