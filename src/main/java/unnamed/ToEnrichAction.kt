/*
 * Turns every Boolean, whatever its value, into a new UiEvent.ClearInput.
 */
package unnamed

import io.reactivex.functions.Function

object ToEnrichAction : Function<Boolean, UiEvent.ClearInput> {
    override fun apply(value: Boolean): UiEvent.ClearInput = UiEvent.ClearInput()
}
